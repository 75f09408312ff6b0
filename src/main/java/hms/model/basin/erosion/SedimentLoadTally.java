/*
 * Keeps a running total of basin-rate loads: adding a rate adds its load, removing a rate
 * subtracts it, and reset zeroes the total. Time-step calls do nothing.
 */
package hms.model.basin.erosion;

import hms.model.TimeStep;
import hms.model.basin.BasinRate;

public class SedimentLoadTally {
    /**
     * Cumulative sediment load.
     */
    double accumulatedLoad;

    void addBasinRate(BasinRate rate) {
        double load = rate.getLoad();
        accumulatedLoad += load;
    }

    void addTimeStep(TimeStep step) {
    }

    void reset() {
        accumulatedLoad = 0.0;
    }

    void removeBasinRate(BasinRate rate) {
        double load = rate.getLoad();

        accumulatedLoad -= load;
    }

    void removeTimeStep(TimeStep step) {
    }
}
