package hms.model.basin.erosion;

import java.util.Arrays;

/**
 * One value per grain size class of a soil profile, such as the sediment load or concentration
 * of each class at a time step.
 */
public class GrainClassValues {

    private final SoilProfile profile;
    private final double[] values;

    /**
     * @param profile the classes, one value each, all 0
     */
    public GrainClassValues(SoilProfile profile) {
        this.profile = profile;
        values = new double[profile.getElementCount()];
    }

    /** @return the classes of the values */
    public SoilProfile getProfile() {
        return profile;
    }

    /** @return the number of values */
    public int size() {
        return values.length;
    }

    /**
     * @param index a class's position
     * @return its value
     */
    public double get(int index) {
        return values[index];
    }

    /**
     * @param index a class's position
     * @param value its new value
     */
    public void set(int index, double value) {
        values[index] = value;
    }

    /**
     * Same as {@link #set(int, double)}.
     *
     * @param index a class's position
     * @param value its new value
     */
    public void store(int index, double value) {
        set(index, value);
    }

    /** Sets every value to 0. */
    public void clear() {
        Arrays.fill(values, 0.0);
    }

    /**
     * Copies the values of a grid of the same classes.
     *
     * @param source the grid
     */
    public void copyFrom(GrainClassValues source) {
        System.arraycopy(source.values, 0, values, 0, values.length);
    }

    /** @return the sum of the values */
    public double total() {
        return Arrays.stream(values).sum();
    }
}
