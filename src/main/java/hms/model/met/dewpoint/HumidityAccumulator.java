/*
 * Computes an area-weighted mean of basin values for each time step and writes it into the owner's
 * buffer.
 */
package hms.model.met.dewpoint;

import hms.model.TimeStep;
import hms.model.basin.BasinRate;

/**
 * <p>
 * Title: HumidityAccumulator
 * </p>
 * 
 * <p>
 * Description: Area-weighted accumulator for humidity values.
 * </p>
 * 
 */
public class HumidityAccumulator extends AccumulatorBase {
	final GridHumidity owner;
	private double weightedSum;
	private double weightSum;

	protected HumidityAccumulator(final GridHumidity owner) {
		this.owner = owner;
	}

	@Override
	void onBasinAdded(final BasinRate newRate) {
	}

	@Override
	void onTimeStep(final TimeStep ts) {
	}

	@Override
	void reset() {
		this.weightedSum = 0.0;
		this.weightSum = 0.0;
	}

	@Override
	void accumulateBasin(final BasinRate rate) {
		final double weight = rate.getArea();
		this.weightSum += weight;
		this.weightedSum += rate.getValue() * weight;
	}

	@Override
	void finishTimeStep(final TimeStep ts) {
		// For example, areas 2 and 3 with values 50 and 80 give (100 + 240) / 5 = 68. The sums are
		// not cleared here, so reset must run before the next step; with nothing accumulated the
		// result is 0/0, which is NaN.
		final double total = this.weightedSum / this.weightSum;
		this.owner.getBuffer().setEndValue(ts, total);
	}
}
