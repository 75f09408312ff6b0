package app.model.basin.loss;

import hms.model.TimeStep;
import hms.model.basin.BasinRate;

/**
 * Sums weighted rates over a step; each report divides the sums by the total weight.
 */
class DeficitAccumulator extends AccumulatorBase {
	
	double weightedInfiltration;
	/**
	 * Loss is only accumulated on the extended path, yet reset clears it with the other sums.
	 */
	double weightedLoss;
	double weightedDemand;
	
	final GriddedDeficitConstantMethod owner;

	public DeficitAccumulator(GriddedDeficitConstantMethod lossModel) {
		super(lossModel);
		owner = lossModel;
	}
	
	@Override
	protected void accumulate(BasinRate rate) {
		super.accumulate(rate);
		double w = rate.getWeight();
		weightedDemand += rate.getDemand() * w;
		weightedInfiltration += rate.getInfiltration() * w;
	}
	
	@Override
	protected void report(TimeStep clock) {
		super.report(clock);
		// For example, demand 2 at weight 0.5 plus demand 4 at weight 1 sums to 5; with a
		// total weight of 1.5 the stored value is 3.33.
		owner.getDemandStore().store(clock, weightedDemand / totalWeight);
		owner.getInfiltrationStore().store(clock, weightedInfiltration / totalWeight);
	}

	@Override
	protected void reset() {
		super.reset();
		weightedDemand = 0;
		weightedInfiltration = 0;
		weightedLoss = 0;
	}
	
	@Override
	protected void accumulateExtended(BasinRate rate) {
		super.accumulateExtended(rate);
		double w = rate.getWeight();
		weightedDemand += rate.getDemand() * w;
		weightedInfiltration += rate.getInfiltration() * w;
		weightedLoss += rate.getLoss() * w;
	}
	
	@Override
	protected void reportExtended(TimeStep clock) {
		super.reportExtended(clock);
		owner.getLossStore().storeExtended(clock, weightedLoss / totalWeight);
		owner.getInfiltrationStore().storeExtended(clock, weightedInfiltration / totalWeight);
		owner.getDemandStore().storeExtended(clock, weightedDemand / totalWeight);
	}
}
