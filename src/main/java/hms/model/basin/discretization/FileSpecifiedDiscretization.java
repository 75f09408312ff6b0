package hms.model.basin.discretization;

import hms.fileio.FeatureSource;
import hms.fileio.SpatialFeature;
import hms.model.basin.boundary.BoundaryCondition;
import hms.model.data.DataPaths;
import hms.util.StringUtil;

import java.io.PrintWriter;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.locationtech.jts.geom.Envelope;

/**
 * A discretization of a subbasin into the cells that a cell file the user names holds: the
 * features of its "discretization" layer whose "subbasin" field names the subbasin. The link is
 * kept relative to the project directory when the file lies in it, so a moved project keeps it.
 */
public class FileSpecifiedDiscretization implements StructuredElement {

    /** The authority of a coordinate system's text, the system's own being the last. */
    private static final Pattern EPSG = Pattern.compile("AUTHORITY\\[\"EPSG\",\\s*\"?(\\d+)\"?\\]\\]\\s*$");

    /** The cell file, relative to the project directory when it lies in it; empty until given. */
    private final String filePath;
    private double cellSize = Double.NaN;
    private int epsgCode;
    private String spatialReference = "";
    /** The box around the cells, read with the grid's geometry. */
    private final Envelope extent = new Envelope();

    /**
     * @param filePath the cell file, absolute or relative to the project directory; empty when
     *     the user has not given it yet
     */
    public FileSpecifiedDiscretization(String filePath) {
        String path = StringUtil.orEmpty(filePath);
        if (!path.isEmpty() && !Paths.get(path).isAbsolute()) {
            path = Paths.get(DataPaths.projectDirectory()).resolve(path).toString();
        }
        this.filePath = StringUtil.relativize(DataPaths.projectDirectory(), path);
    }

    @Override
    public ElementType getType() {
        return ElementType.FILE_SPECIFIED;
    }

    /**
     * Writes the kind and the link to the file, which the reader follows again.
     */
    @Override
    public void print(PrintWriter writer) {
        writer.println("     Discretization: " + getType());
        writer.println("     File: " + filePath);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getFilePath() {
        if (filePath.isEmpty() || Paths.get(filePath).isAbsolute()) {
            return filePath;
        }
        return Paths.get(DataPaths.projectDirectory(), filePath).toString();
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public List<BoundaryCondition> getBasins() {
        return new ArrayList<>();
    }

    @Override
    public void replaceBasin(BoundaryCondition newNode) {
    }

    @Override
    public double getCellSize() {
        readGrid();
        return cellSize;
    }

    @Override
    public int getEpsgCode() {
        readGrid();
        return epsgCode;
    }

    @Override
    public String getSpatialReference() {
        readGrid();
        return spatialReference;
    }

    /**
     * @return the box around the cells of the file, in the grid's coordinates; empty when the file
     *     can't be read
     */
    public Envelope getExtent() {
        readGrid();
        return extent;
    }

    /**
     * Reads the grid's geometry once from the "discretization" layer of the cell file: its
     * coordinate system, the EPSG code that the system names, and the side of its largest cell,
     * since cells clipped at a subbasin's edge are smaller. A file that can't be read leaves the
     * geometry unknown, and so does a file that holds no cells yet, as the basin's default file
     * that a model read before discretizations were kept with the elements names for each
     * subbasin, or no file at all; the grid is read once its cells are written. The box around
     * the cells is read with it.
     */
    private synchronized void readGrid() {
        if (!Double.isNaN(cellSize) || filePath.isEmpty()) {
            return;
        }
        try (FeatureSource source = FeatureSource.builder().setPath(getFilePath()).setLayerName("discretization").build()) {
            List<SpatialFeature> cells = source.readFeatures();
            if (cells.isEmpty()) {
                return;
            }
            double area = 0;
            for (SpatialFeature cell : cells) {
                area = Math.max(area, cell.getGeometry().getArea());
                extent.expandToInclude(cell.getGeometry().getEnvelopeInternal());
            }
            String wkt = source.getSpatialReferenceWkt() == null ? "" : source.getSpatialReferenceWkt();
            Matcher code = EPSG.matcher(wkt);
            cellSize = Math.sqrt(area);
            epsgCode = code.find() ? Integer.parseInt(code.group(1)) : 0;
            spatialReference = wkt;
        } catch (Exception unreadable) {
            Logger.getLogger(FileSpecifiedDiscretization.class.getName()).log(Level.WARNING, unreadable, unreadable::getMessage);
        }
    }
}
