package hms.model.basin.erosion;

import hms.model.TimeStep;

/**
 * An erosion computation whose listeners are reset when its data changes, and which keeps a
 * load-weighted series while it tallies the loads of a step.
 */
interface ErosionHost {

    /**
     * Resets the listeners, as after a change of the data the computation reads.
     */
    void notifyListenersReset();

    /**
     * @return the series the load-weighted values of the steps are added to
     */
    Accumulator getAccumulatorSeries();

    /**
     * A series that values are added to and taken from step by step.
     */
    interface Accumulator {

        /**
         * @param step the step
         * @param value the value added to the step's value
         */
        void addValue(TimeStep step, double value);

        /**
         * @param step the step
         * @param value the value taken from the step's value
         */
        void removeValue(TimeStep step, double value);
    }
}
