/*
 * Holds an immutable pair of a name and a long, made only through of. Its descriptor reports
 * Long.class, and a long raw value is what VectorFileWriter casts to when an attribute is named
 * "fid". Equality and hashing use both name and value.
 */
package hms.fileio;

import java.util.Objects;

/**
 * Represents a name and long value pair, a common description for an attribute.
 */
public class LongAttribute implements FeatureAttribute {

    private final String name;
    private final long value;

    private LongAttribute(String name, long value) {
        this.name = name;
        this.value = value;
    }

    public static LongAttribute of(String name, long value) {
        return new LongAttribute(name, value);
    }

    @Override
    public String getName() {
        return this.name;
    }

    /**
     * The long is boxed here, and getRawValue returns this same boxed Long.
     */
    public Long getValue() {
        return this.value;
    }

    @Override
    public AttributeKey getFieldDescriptor() {
        return AttributeKey.of(this.name, Long.class);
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
        LongAttribute that = (LongAttribute) o;
        // Two attributes are equal only when both the name and the long value match.
        return Objects.equals(this.name, that.name) && this.value == that.value;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.name, this.value);
    }
}
