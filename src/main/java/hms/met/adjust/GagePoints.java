package hms.met.adjust;

import hms.geo.adjust.CoordinateList;

import java.util.Arrays;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;

/**
 * The gages whose values an interpolation starts from: where each stands and its elevation.
 */
public class GagePoints extends CoordinateList {

    /** Elevation of each gage; NaN where not known. */
    private final float[] elevations;

    /**
     * @param locations where the gages stand, in the order their values are given
     * @param elevations the elevation of each gage, NaN where not known; the array is copied
     * @throws IllegalArgumentException when the counts differ
     */
    public GagePoints(List<Coordinate> locations, float[] elevations) {
        super(locations);
        if (locations.size() != elevations.length) {
            throw new IllegalArgumentException("Gage elevations don't match number of gages");
        }
        this.elevations = Arrays.copyOf(elevations, elevations.length);
    }

    /**
     * @param i the index of a gage
     * @return its elevation, or NaN when not known
     */
    public float getElevation(int i) {
        return elevations[i];
    }

    /**
     * @param i the index of a gage
     * @return where it stands
     */
    public Coordinate getLocation(int i) {
        return getPoint(i);
    }
}
