package hms.geo.adjust;

import hms.met.adjust.GagePoints;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;

/**
 * The gages of an interpolation, in the order their values are given.
 */
public class GageSet extends GagePoints {

    /** The gages, in the order their values are given. */
    private final Gage[] gages;

    /**
     * @param gages the gages, in the order their values are given; the array is copied
     */
    public GageSet(Gage[] gages) {
        super(locations(gages), elevations(gages));
        this.gages = Arrays.copyOf(gages, gages.length);
    }

    private static List<Coordinate> locations(Gage[] gages) {
        List<Coordinate> list = new ArrayList<>(gages.length);
        for (Gage gage : gages) {
            list.add(gage.getLocation());
        }
        return list;
    }

    private static float[] elevations(Gage[] gages) {
        float[] values = new float[gages.length];
        for (int i = 0; i < gages.length; i++) {
            values[i] = gages[i].getElevation();
        }
        return values;
    }

    /**
     * @param j the index of a gage
     * @return the gage
     */
    public Gage getGage(int j) {
        return gages[j];
    }
}
