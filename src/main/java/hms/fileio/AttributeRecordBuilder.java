package hms.fileio;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds an {@link AttributeRecord}.
 */
public class AttributeRecordBuilder {

    List<FeatureAttribute> attributes = new ArrayList<>();

    /**
     * @param attributes the attributes of the record; the list is copied
     */
    public AttributeRecordBuilder setAttributes(List<? extends FeatureAttribute> attributes) {
        this.attributes = new ArrayList<>(attributes);
        return this;
    }

    public AttributeRecord build() {
        return new AttributeRecord(this);
    }
}
