package hms.model.basin.sediment;

import hms.model.basin.erosion.DepositionLimitType;

/**
 * A reach's deposition limit, as its settings announce a new one.
 */
public interface DepositionMethodValue {

    /** @return the kind of limit */
    DepositionLimitType getValue();
}
