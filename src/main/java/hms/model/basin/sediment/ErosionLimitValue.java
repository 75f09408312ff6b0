package hms.model.basin.sediment;

import hms.model.basin.erosion.ErosionLimitType;

/**
 * A reach's erosion limit, as its settings announce a new one.
 */
public interface ErosionLimitValue {

    /** @return the kind of limit */
    ErosionLimitType getValue();
}
