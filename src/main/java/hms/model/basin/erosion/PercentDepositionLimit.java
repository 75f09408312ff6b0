package hms.model.basin.erosion;

import hms.ParameterValue;
import hms.model.basin.sediment.SedimentTable;

/**
 * A percent deposition limit, by the names the reach sediment panel gives its percents: the
 * fraction of a class that may deposit.
 */
public class PercentDepositionLimit extends SedimentTable {

    /** A limit with every percent unset. */
    public PercentDepositionLimit() {
    }

    /**
     * @param kind a sediment class
     * @return a copy of its percent
     */
    public ParameterValue getFraction(GrainSizeGroup kind) {
        return getValue(kind);
    }

    /**
     * @param kind a sediment class
     * @param text the percent
     * @return 0, or the range status of the new value
     */
    public int setFraction(GrainSizeGroup kind, String text) {
        return setValue(kind, text);
    }
}
