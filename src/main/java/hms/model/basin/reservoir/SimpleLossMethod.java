package hms.model.basin.reservoir;

import hms.model.basin.ReservoirElement;

/**
 * The sediment method that passes all the inflowing sediment through the reservoir.
 */
public class SimpleLossMethod extends LossMethod {

    /**
     * @param reservoir the reservoir the method belongs to
     */
    public SimpleLossMethod(ReservoirElement reservoir) {
        super(reservoir);
    }

    /**
     * Copies a method for another reservoir.
     */
    public SimpleLossMethod(SimpleLossMethod source, ReservoirElement reservoir) {
        super(source, reservoir);
    }

    @Override
    public SedimentMethodType getType() {
        return SedimentMethodType.PASS_THROUGH;
    }
}
