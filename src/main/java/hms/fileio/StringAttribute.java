/*
 * Holds an immutable pair of a name and a String, made only through of. Its descriptor reports
 * String.class, and equality and hashing use both parts through Objects, so a null name or value
 * compares equal to null.
 */
package hms.fileio;

import java.util.Objects;

/**
 * Represents a String name value pair, a common description for an attribute.
 */
public class StringAttribute implements FeatureAttribute {

    private final String name;
    private final String value;

    private StringAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public static StringAttribute of(String name, String value) {
        return new StringAttribute(name, value);
    }

    @Override
    public String getName() {
        return this.name;
    }

    /**
     * The value may be null, since of does not check its argument.
     */
    public String getValue() {
        return this.value;
    }

    @Override
    public AttributeKey getFieldDescriptor() {
        return AttributeKey.of(this.name, String.class);
    }

    @Override
    public Object getRawValue() {
        return this.getValue();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        StringAttribute that = (StringAttribute) o;
        // Objects.equals lets two null values, or two null names, count as equal.
        return Objects.equals(this.name, that.name) && Objects.equals(this.value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.name, this.value);
    }
}
