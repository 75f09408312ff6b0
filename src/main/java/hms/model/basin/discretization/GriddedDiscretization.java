package hms.model.basin.discretization;

import hms.model.basin.boundary.BoundaryCondition;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * A discretization of a subbasin into the cells of a regular grid, kept in a cell file.
 */
public class GriddedDiscretization implements StructuredElement {

    private final String filePath;
    private double cellSize = Double.NaN;
    private int epsgCode;
    private String spatialReference = "";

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
        return cellSize;
    }

    @Override
    public int getEpsgCode() {
        return epsgCode;
    }

    @Override
    public String getSpatialReference() {
        return spatialReference;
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
