package hms.fileio;

import java.util.List;

/**
 * A row of a table: attributes without a geometry, as a {@link TabularReader} reads them.
 */
public class AttributeRecord implements Attributable {

    private final List<FeatureAttribute> attributes;

    // Use builder
    AttributeRecord(AttributeRecordBuilder builder) {
        this.attributes = builder.attributes;
    }

    public static AttributeRecordBuilder builder() {
        return new AttributeRecordBuilder();
    }

    @Override
    public List<FeatureAttribute> getAttributes() {
        return attributes;
    }

    /**
     * Returns the first attribute with the given name, or null when none matches.
     */
    @Override
    public FeatureAttribute getAttribute(String name) {
        return attributes.stream()
                .filter(a -> a.getName().equals(name))
                .findFirst()
                .orElse(null);
    }
}
