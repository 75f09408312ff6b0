package hms.model.basin.reservoir;

import hms.model.basin.ReservoirElement;

/**
 * The evaporation method of a reservoir that takes no evaporation.
 */
public class ConstantEvaporation extends ReservoirEvaporation {

    /**
     * @param reservoir the reservoir the method belongs to
     */
    public ConstantEvaporation(ReservoirElement reservoir) {
        super(reservoir);
    }

    /**
     * Copies a method for another reservoir.
     */
    public ConstantEvaporation(ConstantEvaporation that, ReservoirElement reservoir) {
        super(that, reservoir);
    }

    @Override
    public EvaporationType getType() {
        return EvaporationType.ZERO_EVAPORATION;
    }

    /**
     * @return 0: no water evaporates
     */
    @Override
    public double computeEvaporation(double elevation, double seconds) {
        return 0.0;
    }
}
