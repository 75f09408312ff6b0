package hms.model.data.distribution;

import hms.ParameterValue;

/**
 * Hears of changes to the limits and mode of a triangular distribution.
 */
public interface DistributionParameterListener extends DistributionListener {

	/** @param value the new lower limit */
	void lowerLimitChanged(ParameterValue value);

	/** @param value the new upper limit */
	void upperLimitChanged(ParameterValue value);

	/** @param value the new mode */
	void modeChanged(ParameterValue value);
}
