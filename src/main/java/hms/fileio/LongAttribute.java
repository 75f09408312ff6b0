package hms.fileio;

/**
 * Represents a name and long value pair, a common description for an attribute.
 */
public class LongAttribute implements Attribute2 {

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

    public Long getValue() {
        return this.value;
    }

    /**
     * Reports Long.class, so VectorFileWriter creates an OFTInteger64 field. A "fid" attribute
     * must be of this class, since the writer casts it to Long.
     */
    @Override
    public AttributeKey getFieldDescriptor() {
        return AttributeKey.of(this.name, Long.class);
    }

    @Override
    public Object getRawValue() {
        return this.getValue();
    }
}
