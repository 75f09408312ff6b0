package hms.fileio;

import java.util.List;

/**
 * Something that carries attributes: a feature with its geometry or a record of a table.
 */
public interface Attributable {

    /**
     * @return the attributes, in their order
     */
    List<FeatureAttribute> getAttributes();

    /**
     * @param name the name of an attribute
     * @return the attribute of that name, or null when none has it
     */
    FeatureAttribute getAttribute(String name);
}
