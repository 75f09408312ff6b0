/*
 * Holds an immutable pair of a name and an int, made only through of. Its descriptor reports
 * Integer.class, so writers that switch on the descriptor type treat the value as an Integer, and
 * equality and hashing use both name and value.
 */
package hms.fileio;

import java.util.Objects;

/**
 * Represents a name and integer value pair, a common description for an attribute.
 */
public class IntAttribute implements FeatureAttribute {

    private final String name;
    private final int value;

    private IntAttribute(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public static IntAttribute of(String name, int value) {
        return new IntAttribute(name, value);
    }

    @Override
    public String getName() {
        return this.name;
    }

    /**
     * The int is boxed here, and getRawValue returns this same boxed Integer.
     */
    public Integer getValue() {
        return this.value;
    }

    @Override
    public AttributeKey getFieldDescriptor() {
        return AttributeKey.of(this.name, Integer.class);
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
        IntAttribute that = (IntAttribute) o;
        // Two attributes are equal only when both the name and the int value match.
        return Objects.equals(this.name, that.name) && this.value == that.value;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.name, this.value);
    }
}
