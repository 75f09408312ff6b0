package hms.fileio;

/**
 * A named value of a feature or record: a field of a vector layer or a cell of a table. The kind
 * of value is told by its key, whose type is String, Double, Integer or Long.
 */
public interface FeatureAttribute {

    /**
     * @return the name of the attribute
     */
    String getName();

    /**
     * @return the value, boxed
     */
    Object getValue();

    /**
     * @return the value, boxed; see {@link #getValue()}
     */
    default Object value() {
        return getValue();
    }

    /**
     * @return the value as it is written to a file; the value itself
     */
    default Object getRawValue() {
        return getValue();
    }

    /**
     * @return the name and the type of the value, which a writer makes a field from
     */
    default AttributeKey getFieldDescriptor() {
        return AttributeKey.of(getName(), getValue().getClass());
    }

    /**
     * @return the name and the type of the value; see {@link #getFieldDescriptor()}
     */
    default AttributeKey getKey() {
        return getFieldDescriptor();
    }
}
