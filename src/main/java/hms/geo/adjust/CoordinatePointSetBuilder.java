package hms.geo.adjust;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;

/**
 * Builds the points of an interpolation from their coordinates, such as the centroids of
 * subbasins.
 */
public class CoordinatePointSetBuilder {

    /** The points, in the order they were given. */
    private List<Coordinate> coordinates = new ArrayList<>();

    /**
     * @param coordinates the points, in the order the values are wanted
     * @return this builder
     */
    public CoordinatePointSetBuilder coordinates(List<Coordinate> coordinates) {
        this.coordinates = coordinates;
        return this;
    }

    /**
     * @return the points
     */
    public PointSet build() {
        return new CoordinateList(coordinates);
    }
}
