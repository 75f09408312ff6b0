package hms.model.basin.erosion;

import hms.model.basin.sediment.ErosionLimitValue;

/**
 * How erosion of a reach's bed is limited.
 */
public class ErosionLimit implements ErosionLimitValue {

    private final ErosionLimitType type;

    /**
     * @param type the kind of limit
     */
    public ErosionLimit(ErosionLimitType type) {
        this.type = type;
    }

    /**
     * @param name the kind's stored name
     * @return a limit of that kind; NONE for an unknown name
     */
    public static ErosionLimit fromName(String name) {
        return new ErosionLimit(ErosionLimitType.fromName(name));
    }

    /** @return the kind of limit */
    public ErosionLimitType getType() {
        return type;
    }

    /** @return the kind of limit; see getType */
    @Override
    public ErosionLimitType getValue() {
        return type;
    }
}
