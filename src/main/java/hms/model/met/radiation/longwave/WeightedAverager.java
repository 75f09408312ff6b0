/*
 * Sums rate weights and weighted values between resets; addWeight grows only the weight total.
 */
package hms.model.met.radiation.longwave;

import hms.model.TimeStep;
import hms.model.basin.BasinRate;

/**
 * Accumulates weighted basin rates and writes their weighted average to the owner's series.
 */
public class WeightedAverager {
    protected double weightSum;
    protected double weightedSum;
    final LongwaveRadiationBase owner;

    protected WeightedAverager(LongwaveRadiationBase owner) {
        this.owner = owner;
    }

    void addWeight(BasinRate rate) {
        this.weightSum += rate.getWeight();
    }

    void noteStep(TimeStep step) {
    }

    void reset() {
        this.weightSum = 0.0;
        this.weightedSum = 0.0;
    }

    void addWeighted(BasinRate rate) {
        double w = rate.getWeight();
        this.weightSum += w;
        this.weightedSum += rate.getValue() * w;
    }

    void applyAverage(TimeStep step) {
        // The average is weightedSum divided by weightSum. For example, value 10 at weight 1
        // followed by addWeight with weight 1 stores 5. With no weight added since reset, 0.0/0.0
        // stores NaN.
        this.owner.getSeries().setEndValue(step, this.weightedSum / this.weightSum);
    }
}
