package hms.fileio;

/**
 * Represents a name and integer value pair, a common description for an attribute.
 */
public class IntAttribute implements Attribute2 {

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

    public Integer getValue() {
        return this.value;
    }

    /**
     * Reports Integer.class, so VectorFileWriter creates an OFTInteger field and casts the raw
     * value to Integer.
     */
    @Override
    public AttributeKey getFieldDescriptor() {
        return AttributeKey.of(this.name, Integer.class);
    }

    @Override
    public Object getRawValue() {
        return this.getValue();
    }
}
