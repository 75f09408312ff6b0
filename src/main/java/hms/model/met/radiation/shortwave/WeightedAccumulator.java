/*
 * Sums BasinRate weights and weight-times-value products, then writes the two weighted averages
 * into its owner's shortwave and daily maximum series. The order of calls is clear, then
 * addWeightedValues for each element, then applyWeightedAverage.
 */
package hms.model.met.radiation.shortwave;

import hms.model.TimeStep;
import hms.model.basin.BasinRate;

/**
* This class is used to compute basin shortwave radiation values.
*/
public class WeightedAccumulator {
  
  double weightSum;
  
  double weightedFirst;
  
  private double weightedSecond;
  
  final ShortwaveRadiationBase owner;
  
  protected WeightedAccumulator(ShortwaveRadiationBase owner) {
    this.owner = owner;
  }

  void addWeight(BasinRate info) {
    weightSum += info.getWeight();
  }

  void applyAt(TimeStep time) { 
    //all weights have been accumulated before this method is called.
  }

  void clear() {
    weightSum = 0;
    weightedFirst = 0;
    weightedSecond = 0;
  }

  void addWeightedValues(BasinRate info) {
    double weight = info.getWeight();
    weightSum += weight;
    weightedFirst += info.getFirstValue() * weight;
    weightedSecond += info.getSecondValue() * weight;
  }

  void applyWeightedAverage(TimeStep time) { 
    // Weights 1 and 3 with first values 100 and 200 give (100+600)/4 = 175. With no weight summed,
    // 0/0 gives NaN.
    owner.getShortWaveSeries().setEndValue(time, weightedFirst / weightSum);
    owner.getDailyMaxSeries().setDailyValueFor(time, weightedSecond / weightSum);
  }

}
