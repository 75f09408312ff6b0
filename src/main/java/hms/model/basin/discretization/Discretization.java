package hms.model.basin.discretization;

import hms.mesh.hdf.GeometryReader;
import hms.model.basin.SubbasinCell;
import hms.model.basin.boundary.BoundaryCondition;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The discretization of a subbasin: how its area is divided into computational parts, a grid of
 * cells or a mesh with boundary conditions, and the file it is read from.
 */
public interface Discretization {

    /**
     * @return the kind of discretization
     */
    ElementType getType();

    /**
     * Writes the discretization's records into the basin file.
     */
    void print(PrintWriter writer);

    /**
     * @return true when the subbasin computes on the parts
     */
    boolean isEnabled();

    /**
     * @return the file the discretization is read from
     */
    String getFilePath();

    /**
     * @return true when the user may change the discretization
     */
    boolean isEditable();

    /**
     * @return the boundary conditions of a mesh; none for a grid
     */
    List<BoundaryCondition> getBasins();

    /**
     * Replaces the boundary condition of the same name.
     */
    void replaceBasin(BoundaryCondition newNode);

    /**
     * @return the file the discretization is read from
     */
    default String getPath() {
        return getFilePath();
    }

    /**
     * @return the file the discretization is read from
     */
    default String getFileName() {
        return getFilePath();
    }

    /**
     * @return the kind of discretization, as {@link #getType()}
     */
    default ElementType getMethod() {
        return getType();
    }

    /**
     * @return the number of boundary conditions that connect a mesh to other elements
     */
    default int getConnectionCount() {
        return getBasins().size();
    }

    /**
     * @return the file the discretization is read from
     */
    default String getSource() {
        return getFilePath();
    }

    /**
     * @return the boundary conditions of a mesh
     */
    default List<BoundaryCondition> getBoundaryConditions() {
        return getBasins();
    }

    /**
     * @return true when a mesh connects to other elements through boundary conditions
     */
    default boolean hasTwoDConnections() {
        return !getBasins().isEmpty();
    }

    /**
     * @return the computational parts; none unless the discretization reads them
     */
    default List<SubbasinCell> getComponents() {
        return new ArrayList<>();
    }

    /**
     * @return a builder of the discretization of a file the user names
     */
    static FileBuilder builder() {
        return new FileBuilder();
    }

    /**
     * Reads the discretization a subbasin block names: a mesh when the block names connections or
     * the unstructured kind, the cells of a file the user named when it names the file-specified
     * kind, a grid when it names a cell file, none otherwise.
     *
     * @return the discretization, or null for none
     */
    static Discretization fromLines(List<ParameterLine> lines) {
        boolean mesh = false;
        boolean fileSpecified = false;
        String file = null;
        for (ParameterLine line : lines) {
            if (line.done || line.key == null) {
                continue;
            }
            if (line.key.equalsIgnoreCase("2DConnectionName")) {
                mesh = true;
            } else if (line.key.equalsIgnoreCase("Discretization")) {
                // The kind's record, which a mesh's print writes before its file and connections.
                mesh |= ElementType.UNSTRUCTURED.toString().equalsIgnoreCase(line.value);
                fileSpecified |= ElementType.FILE_SPECIFIED.toString().equalsIgnoreCase(line.value);
                line.setDone(true);
            } else if (line.key.equalsIgnoreCase("File") || line.key.equalsIgnoreCase("GridCellFile")) {
                file = line.value;
                line.setDone(true);
            }
        }
        if (mesh) {
            return UnstructuredDiscretization.fromRecords(lines);
        }
        if (file == null) {
            return null;
        }
        return fileSpecified ? new FileSpecifiedDiscretization(file) : GriddedDiscretization.fromPath(file);
    }

    /**
     * Collects the file that the user names for a subbasin's discretization, and the boundary
     * conditions read from it: an HDF mesh file makes a mesh, any other file the cells it holds.
     */
    final class FileBuilder {

        private final Builder mesh = new Builder();

        /**
         * @param path the file of the discretization
         * @return this builder
         */
        public FileBuilder path(String path) {
            mesh.setFilePath(path);
            return this;
        }

        /**
         * @param conditions the boundary conditions of a mesh
         * @return this builder
         */
        public FileBuilder boundaryConditions(List<BoundaryCondition> conditions) {
            mesh.setBasins(conditions);
            return this;
        }

        /**
         * @return the discretization of the file
         */
        public Discretization build() {
            return GeometryReader.isHdfFile(mesh.filePath) ? mesh.build() : new FileSpecifiedDiscretization(mesh.filePath);
        }
    }

    /**
     * @return a one-line description of a discretization: its kind and file, or "None"
     */
    static String describe(Discretization discretization) {
        if (discretization == null) {
            return ElementType.NONE.toString();
        }
        return discretization.getType() + ": " + discretization.getFilePath();
    }
}
