package hms.model.basin.baseflow;

import hms.model.TimeStep;
import hms.model.basin.Subbasin;

/**
 * A baseflow component that keeps running totals of the primary and secondary rates it receives,
 * step by step, beside its accumulated results.
 */
public abstract class ReservoirState extends Baseflow {

    /**
     * A record of totals by time step.
     */
    public interface Totals {
        /**
         * Records the total of a step.
         *
         * @param step the time step
         * @param total the total at that step
         */
        void record(TimeStep step, double total);

        /**
         * Takes back the total recorded for a step.
         *
         * @param step the time step
         * @param total the total that was recorded
         */
        void erase(TimeStep step, double total);
    }

    /**
     * @param subbasin the subbasin the baseflow belongs to
     */
    protected ReservoirState(Subbasin subbasin) {
        super(subbasin);
    }

    /**
     * @return the totals of the primary rates
     */
    public abstract Totals primaryTotals();

    /**
     * @return the totals of the secondary rates
     */
    public abstract Totals secondaryTotals();
}
