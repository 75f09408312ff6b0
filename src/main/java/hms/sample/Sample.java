package hms.sample;

import hms.model.ModelOption;
import hms.model.basin.identifier.ElementIdentifier;
import hms.model.basin.identifier.Identifier;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The parameter values of one part of a subbasin, such as a grid cell, as a gridded method keeps
 * them in its database: one value for each option of the method, missing values being NaN.
 */
public final class Sample {

    /** The part the values belong to. */
    private final ElementIdentifier basin;

    /** The value of each option that has one. */
    private final Map<ModelOption, Double> values = new HashMap<>();

    /** Whether a value changed since the sample was created. */
    private boolean changed;

    private Sample(ElementIdentifier basin) {
        this.basin = basin;
    }

    /**
     * @param basin the part the values belong to
     * @return a sample of the part without values, not changed
     */
    public static Sample create(ElementIdentifier basin) {
        return new Sample(basin);
    }

    /**
     * @return the part the values belong to
     */
    public ElementIdentifier getBasin() {
        return basin;
    }

    /**
     * @return the key of the part: its name, followed for an indexed part by its two indices, as
     *     "Name,3,7"
     */
    public String getKey() {
        if (basin instanceof Identifier id) {
            return id.getName() + "," + id.getFirstIndex() + "," + id.getSecondIndex();
        }
        return basin.getName();
    }

    /**
     * @param option an option of the method
     * @return its value, NaN when the sample has none
     */
    public double getValue(ModelOption option) {
        return values.getOrDefault(option, Double.NaN);
    }

    /**
     * Sets a value; the sample counts as changed when the value differs from the one it had.
     *
     * @param option an option of the method
     * @param value  its value, NaN for none
     */
    public void setValue(ModelOption option, double value) {
        Double previous = values.put(option, value);
        if (previous == null ? !Double.isNaN(value) : Double.compare(previous, value) != 0) {
            changed = true;
        }
    }

    /**
     * @return whether a value changed since the sample was created
     */
    public boolean isChanged() {
        return changed;
    }

    /**
     * A sample stands for a part that exists; parts are not removed through their samples.
     *
     * @return false
     */
    public boolean isDeleted() {
        return false;
    }

    /**
     * Samples are equal when they belong to the same part and hold the same values.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Sample other && Objects.equals(basin, other.basin) && values.equals(other.values);
    }

    @Override
    public int hashCode() {
        return Objects.hash(basin, values);
    }
}
