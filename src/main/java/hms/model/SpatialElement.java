package hms.model;

import hms.grid.GridGeometry;
import hms.model.basin.identifier.ElementIdentifier;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Point;

/**
 * A place that the meteorologic methods compute values for: a basin element with its shape, or
 * a cell of a grid. It knows the element it stands for, where it lies and which cells of a data
 * grid cover it.
 *
 * <p>The element, the shape, the grid flag and the cell lookup each go by two names, as the
 * implementations name them; each implementation supplies one name of each pair and the other
 * name answers through it.
 */
public interface SpatialElement {

    /**
     * @return true when the covering cells are fixed by the element itself rather than found from
     *         its shape
     */
    boolean isFixed();

    /**
     * @return the element this place stands for
     */
    default ElementIdentifier getIdentifier() {
        return getBasin();
    }

    /**
     * @return the element this place stands for; see getIdentifier
     */
    default ElementIdentifier getBasin() {
        return getIdentifier();
    }

    /**
     * @return the element this place stands for; see getIdentifier
     */
    default ElementIdentifier getElement() {
        return getIdentifier();
    }

    /**
     * @return the element this place stands for; see getIdentifier
     */
    default ElementIdentifier getSubbasin() {
        return getIdentifier();
    }

    /**
     * @return the element this place stands for; see getIdentifier
     */
    default ElementIdentifier getRef() {
        return getIdentifier();
    }

    /**
     * @return the element this place stands for; see getIdentifier
     */
    default ElementIdentifier getSource() {
        return getIdentifier();
    }

    /**
     * @return the element this place stands for; see getIdentifier
     */
    default ElementIdentifier getOwner() {
        return getIdentifier();
    }

    /**
     * @return the element this place stands for; see getIdentifier
     */
    default ElementIdentifier getParent() {
        return getIdentifier();
    }

    /**
     * @return the element this place stands for; see getIdentifier
     */
    default ElementIdentifier getAttribute() {
        return getIdentifier();
    }

    /**
     * @return the element this place stands for; see getIdentifier
     */
    default ElementIdentifier getComponent() {
        return getIdentifier();
    }

    /**
     * @return the key of the coordinate system of the shape, or null when the place has none
     */
    default String getKey() {
        return null;
    }

    /**
     * @return the coordinate system of the shape; see getKey
     */
    default String getCoordinateSystem() {
        return getKey();
    }

    /**
     * @return the coordinate system of the shape; see getKey
     */
    default String getCrsDefinition() {
        return getKey();
    }

    /**
     * @return true when the shape has a coordinate system
     */
    default boolean hasCrs() {
        String key = getKey();
        return key != null && !key.isEmpty();
    }

    /**
     * @return the shape of the place, or null
     */
    default Geometry getGeometry() {
        return toPolygon();
    }

    /**
     * @return the shape of the place; see getGeometry
     */
    default Geometry toPolygon() {
        return getGeometry();
    }

    /**
     * @return true when the covering cells are found from the shape
     */
    default boolean usesGeometry() {
        return !isFixed();
    }

    /**
     * @param query the grid to look up
     * @return the indices of the cells of the grid that cover the place
     */
    default int[] getIndices(GridGeometry query) {
        return toIndices(query);
    }

    /**
     * @param query the grid to look up
     * @return the indices of the covering cells; see getIndices
     */
    default int[] toIndices(GridGeometry query) {
        return getIndices(query);
    }

    /**
     * @return true when the place is a cell of a grid
     */
    default boolean isGridCell() {
        return isGridBased();
    }

    /**
     * @return true when the place is a cell of a grid; see isGridCell
     */
    default boolean isGridBased() {
        return isGridCell();
    }

    /**
     * @return true when the place is a cell of a grid; see isGridCell
     */
    default boolean isGridded() {
        return isGridCell();
    }

    /**
     * @return true when the place is a cell of a grid; see isGridCell
     */
    default boolean isGridBacked() {
        return isGridCell();
    }

    /**
     * @return true when the place is a cell of a grid; see isGridCell
     */
    default boolean hasGridGeometry() {
        return isGridCell();
    }

    /**
     * @return false: a basin element or grid cell is not a gage station
     */
    default boolean isStation() {
        return false;
    }

    /**
     * @return false; see isStation
     */
    default boolean isStationElement() {
        return isStation();
    }

    /**
     * @return the x coordinate of the centre of the shape, NaN without a shape
     */
    default double getCentroidX() {
        Geometry shape = getGeometry();
        return shape == null || shape.isEmpty() ? Double.NaN : shape.getCentroid().getX();
    }

    /**
     * @return the y coordinate of the centre of the shape, NaN without a shape
     */
    default double getCentroidY() {
        Geometry shape = getGeometry();
        if (shape == null || shape.isEmpty()) {
            return Double.NaN;
        }
        Point centroid = shape.getCentroid();
        return centroid.getY();
    }

    /**
     * @return the latitude of the place in degrees, NaN when unknown
     */
    default double getLatitude() {
        return Double.NaN;
    }

    /**
     * @return the longitude of the place in degrees, NaN when unknown
     */
    default double getLongitude() {
        return Double.NaN;
    }

    /**
     * @return true when the latitude and longitude are known
     */
    default boolean hasLocation() {
        return !Double.isNaN(getLatitude()) && !Double.isNaN(getLongitude());
    }

    /**
     * @return true when the place is left out of spatial results: its covering cells can't be
     *         found (see isValid)
     */
    default boolean isExcluded() {
        return !isValid();
    }

    /**
     * @return true when the latitude and longitude are known; see hasLocation
     */
    default boolean hasCoordinates() {
        return hasLocation();
    }

    /**
     * @return the elevation of the place, NaN when unknown
     */
    default double getElevation() {
        return Double.NaN;
    }

    /**
     * @return the slope of the ground at the place; 0 for level ground when unknown
     */
    default double getSlope() {
        return 0.0;
    }

    /**
     * @return the units of the grid values at the place, null when it holds none
     */
    default String getUnits() {
        return null;
    }

    /**
     * @return the column of a grid cell, NaN for other places
     */
    default double getColumn() {
        return Double.NaN;
    }

    /**
     * @return the row of a grid cell, NaN for other places
     */
    default double getRow() {
        return Double.NaN;
    }

    /**
     * @return the grid value at the place, NaN when it holds none
     */
    default double getValue() {
        return Double.NaN;
    }

    /**
     * @return the least grid value at the place, NaN when it holds none
     */
    default double getMinValue() {
        return Double.NaN;
    }

    /**
     * @return the greatest grid value at the place, NaN when it holds none
     */
    default double getMaxValue() {
        return Double.NaN;
    }

    /**
     * @return true when the values at the place are derived from grids rather than read from a
     *         record of its own: a grid cell
     */
    default boolean isDerived() {
        return isGridCell();
    }

    /**
     * @return true when the place reads the gage record of its element: a basin element, not a
     *         grid cell
     */
    default boolean usesGage() {
        return !isGridCell();
    }

    /**
     * @return true when the place is linked to a record of its own; see usesGage
     */
    default boolean isLinked() {
        return usesGage();
    }

    /**
     * @return true when the place's values come from the gage record; see usesGage
     */
    default boolean isGageBacked() {
        return usesGage();
    }

    /**
     * @return true when the covering cells of a grid can be found: the cells are fixed or the
     *         place has a shape
     */
    default boolean isValid() {
        return isFixed() || getGeometry() != null;
    }

    /**
     * @return false: the places built here hold no constant value of their own
     */
    default boolean isConstant() {
        return false;
    }

    /**
     * @return false: the places built here hold no daylight hours of their own
     */
    default boolean hasLocalValues() {
        return false;
    }

    /**
     * @return the least daylight hours of the place, NaN when it holds none
     */
    default double getMinHours() {
        return Double.NaN;
    }

    /**
     * @return the most daylight hours of the place, NaN when it holds none
     */
    default double getMaxHours() {
        return Double.NaN;
    }

    /**
     * @return the temperature adjustment of the place, NaN when none is set
     */
    default double getAdjustment() {
        return Double.NaN;
    }

    /**
     * @return the observed value given for the place, NaN when none is given
     */
    default double getObserved() {
        return Double.NaN;
    }

    /**
     * @return the first coefficient of a derived place, NaN when it holds none
     */
    default double getFirstValue() {
        return Double.NaN;
    }

    /**
     * @return the second coefficient of a derived place, NaN when it holds none
     */
    default double getSecondValue() {
        return Double.NaN;
    }

    /**
     * @return the number of problems that keep the place from being computed; a place that holds
     *         no settings of its own has none
     */
    default int getItemCount() {
        return 0;
    }

    /**
     * Readies the place for a compute; a place that holds no state has nothing to ready.
     */
    default void prepare() {
    }

    /**
     * Clears what the place kept from a compute; a place that holds no state has nothing to clear.
     */
    default void reset() {
    }
}
