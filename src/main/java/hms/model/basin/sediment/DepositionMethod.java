package hms.model.basin.sediment;

import hms.model.basin.erosion.DepositionLimitType;

/**
 * The deposition limit of a reach, by the names the reach sediment table uses. The limits are the
 * constants of {@link DepositionLimitType}.
 */
public interface DepositionMethod {
    /** Deposition limited by the fall velocity. */
    DepositionLimitType FALL_VELOCITY = DepositionLimitType.FALL_VELOCITY;
    /** Deposition limited to a percent of each class. */
    DepositionLimitType PERCENT = DepositionLimitType.PERCENT;

    /**
     * @param name the stored name
     * @return the limit, NONE for an unknown name
     */
    static DepositionLimitType fromName(String name) {
        return DepositionLimitType.fromName(name);
    }
}
