/*
 * Extends SedimentLoadTally with a running sum of each rate's load times its factor, updated as
 * rates are added, removed or reset. Each time step writes weightedSum divided by the inherited
 * accumulatedLoad to the owner's accumulator series, after the base method runs.
 */
package hms.model.basin.erosion;

import hms.model.TimeStep;
import hms.model.basin.BasinRate;

class WeightedAccumulator extends SedimentLoadTally {

  final ErosionHost owner;

  double weightedSum;

  WeightedAccumulator(ErosionHost owner) {
    super();
    this.owner = owner;
  }

  @Override
  protected void addBasinRate(BasinRate rate) {
    super.addBasinRate(rate);
    double factor = rate.getFactor();
    weightedSum += rate.getLoad() * factor;
  }

  @Override
  protected void addTimeStep(TimeStep time) {
    super.addTimeStep(time);
    // For example, factors 0.5 and 1.0 on loads 2 and 6 give a weightedSum of 7; with an
    // accumulatedLoad of 8 the series gets 0.875.
    owner.getAccumulatorSeries().addValue(time, weightedSum / accumulatedLoad);
  }

  @Override
  protected void reset() {
    super.reset();
    weightedSum = 0;
  }

  @Override
  protected void removeBasinRate(BasinRate rate) {
    super.removeBasinRate(rate);
    double factor = rate.getFactor();
    weightedSum -= rate.getLoad() * factor;
  }

  @Override
  protected void removeTimeStep(TimeStep time) {
    super.removeTimeStep(time);
    owner.getAccumulatorSeries().removeValue(time, weightedSum / accumulatedLoad);
  }
}
