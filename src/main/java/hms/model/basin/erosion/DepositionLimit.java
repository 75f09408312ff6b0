package hms.model.basin.erosion;

import hms.model.basin.sediment.DepositionMethodValue;

/**
 * How deposition in a reach is limited. A percent limit holds a percent per sediment class and is
 * a {@link PercentDepositionLimit}; the other kinds have no parameters.
 */
public class DepositionLimit implements DepositionMethodValue {

    private final DepositionLimitType type;

    /**
     * @param type the kind of limit
     */
    protected DepositionLimit(DepositionLimitType type) {
        this.type = type;
    }

    /**
     * @param type the kind of limit
     * @return a new limit of that kind, with unset percents for a percent limit
     */
    public static DepositionLimit create(DepositionLimitType type) {
        return type == DepositionLimitType.PERCENT ? new PercentDepositionLimit() : new DepositionLimit(type);
    }

    /** @return the kind of limit */
    public DepositionLimitType getType() {
        return type;
    }

    /** @return the kind of limit; see getType */
    @Override
    public DepositionLimitType getValue() {
        return type;
    }

    /** @return the kind of limit; see getType */
    public DepositionLimitType getMethod() {
        return type;
    }
}
