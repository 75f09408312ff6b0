/*
 * Holds one named double as an immutable feature attribute. Its key pairs the name with Double,
 * and equality and hashing depend on both name and value.
 */
package hms.fileio;

import java.util.Objects;

public class DoubleAttribute implements FeatureAttribute {

    private final String name;
    private final double value;

    private DoubleAttribute(String name, double value) {
        this.name = name;
        this.value = value;
    }

    public static DoubleAttribute of(String name, double value) {
        return new DoubleAttribute(name, value);
    }

    @Override
    public String getName() {
        return name;
    }

    public Double getDoubleValue() {
        return value;
    }

    @Override
    public AttributeKey getKey() {
        return AttributeKey.of(name, Double.class);
    }

    @Override
    public Object getValue() {
        return getDoubleValue();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DoubleAttribute that = (DoubleAttribute) o;
        // Double.compare treats two NaN values as equal and tells 0.0 from -0.0, so two NaN
        // attributes with the same name compare equal, which == on the raw values would not give.
        return Objects.equals(this.name, that.name) && Double.compare(this.value, that.value) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.name, this.value);
    }
}
