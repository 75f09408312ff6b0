package hms.geo.adjust;

import java.util.ArrayList;
import java.util.List;

import javax.measure.Unit;
import javax.measure.quantity.Length;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;

/**
 * Points given by their coordinates, in the order they were given. The coordinate system is not
 * known.
 */
public class CoordinateList implements GridDefinition {

    /** The points, in the order they were given. */
    private final List<Coordinate> coordinates;

    /**
     * @param coordinates the points; the list is copied
     */
    public CoordinateList(List<Coordinate> coordinates) {
        this.coordinates = new ArrayList<>(coordinates);
    }

    @Override
    public int size() {
        return coordinates.size();
    }

    @Override
    public int getCount() {
        return size();
    }

    /**
     * @param i the index of a point
     * @return the point
     */
    public Coordinate getPoint(int i) {
        return coordinates.get(i);
    }

    @Override
    public double getX(int i) {
        return coordinates.get(i).getX();
    }

    @Override
    public double getY(int i) {
        return coordinates.get(i).getY();
    }

    /**
     * @return the smallest envelope holding every point; a null envelope for no points
     */
    @Override
    public Envelope getEnvelope() {
        Envelope envelope = new Envelope();
        for (Coordinate coordinate : coordinates) {
            envelope.expandToInclude(coordinate);
        }
        return envelope;
    }

    /**
     * @return null, since the coordinate system of the points is not known
     */
    @Override
    public Unit<Length> getUnit() {
        return null;
    }
}
