package hms.model.met.dewpoint;

import hms.model.TimeStep;
import hms.model.basin.BasinRate;

/**
 * Collects the values of the basin components of a record over a step, for the record's dew point
 * data.
 */
abstract class AccumulatorBase {

    /** @param rate a basin component that joins the accumulation */
    abstract void onBasinAdded(BasinRate rate);

    /** @param step the step about to be accumulated */
    abstract void onTimeStep(TimeStep step);

    /** Starts the sums anew. */
    abstract void reset();

    /** @param rate the value of a basin component for the step */
    abstract void accumulateBasin(BasinRate rate);

    /** @param step the step whose values are all in */
    abstract void finishTimeStep(TimeStep step);
}
