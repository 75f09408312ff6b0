package hms.model.data.distribution;

import hms.ParameterValue;

/**
 * Follows a normal distribution: besides the changes every distribution reports, it is told when
 * the mean or the standard deviation changes.
 */
public interface NormalDistributionListener extends DistributionListener {

	/** @param mean the new mean */
	void onMeanChanged(ParameterValue mean);

	/** @param standardDeviation the new standard deviation */
	void onStandardDeviationChanged(ParameterValue standardDeviation);
}
