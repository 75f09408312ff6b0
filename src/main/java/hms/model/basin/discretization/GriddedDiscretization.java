package hms.model.basin.discretization;

import hms.fileio.FeatureSource;
import hms.fileio.SpatialFeature;
import hms.model.basin.boundary.BoundaryCondition;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.locationtech.jts.geom.Envelope;

/**
 * A discretization of a subbasin into the cells of a regular grid, kept in a cell file.
 */
public class GriddedDiscretization implements StructuredElement {

    /** The authority of a coordinate system's text, the system's own being the last. */
    private static final Pattern EPSG = Pattern.compile("AUTHORITY\\[\"EPSG\",\\s*\"?(\\d+)\"?\\]\\]\\s*$");

    private final String filePath;
    private double cellSize = Double.NaN;
    private int epsgCode;
    private String spatialReference = "";
    /** The box around the cells, read with the grid's geometry. */
    private final Envelope extent = new Envelope();

    /**
     * @param filePath the cell file
     */
    GriddedDiscretization(String filePath) {
        this.filePath = filePath;
    }

    /**
     * @param path the cell file
     * @return the discretization of the file
     */
    public static GriddedDiscretization fromPath(String path) {
        return new GriddedDiscretization(path);
    }

    @Override
    public ElementType getType() {
        return ElementType.STRUCTURED;
    }

    @Override
    public void print(PrintWriter writer) {
        writer.println("     File: " + filePath);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public boolean isEditable() {
        return false;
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
     * subbasin; the grid is read once its cells are written. The box around the cells is read
     * with it.
     */
    private synchronized void readGrid() {
        if (!Double.isNaN(cellSize)) {
            return;
        }
        try (FeatureSource source = FeatureSource.builder().setPath(filePath).setLayerName("discretization").build()) {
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
            setGrid(Math.sqrt(area), code.find() ? Integer.parseInt(code.group(1)) : 0, wkt);
        } catch (Exception unreadable) {
            Logger.getLogger(GriddedDiscretization.class.getName()).log(Level.WARNING, unreadable, unreadable::getMessage);
        }
    }

    /**
     * Sets the grid's geometry, as read with the cells.
     */
    void setGrid(double cellSize, int epsgCode, String spatialReference) {
        this.cellSize = cellSize;
        this.epsgCode = epsgCode;
        this.spatialReference = spatialReference;
    }
}
