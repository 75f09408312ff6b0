package hms.model.basin.discretization;

/**
 * A discretization into the cells of a regular grid.
 */
public interface StructuredElement extends Discretization {

    /**
     * @return the length of a cell side
     */
    double getCellSize();

    /**
     * @return the EPSG code of the grid's coordinate reference
     */
    int getEpsgCode();

    /**
     * @return the grid's coordinate reference, as well-known text
     */
    String getSpatialReference();
}
