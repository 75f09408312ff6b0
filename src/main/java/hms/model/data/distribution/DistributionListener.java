package hms.model.data.distribution;

import hms.ParameterValue;

/**
 * Hears of changes to a probability distribution.
 */
public interface DistributionListener {

	/** @param shift the new shift */
	void shiftChanged(ParameterValue shift);

	/** Brings the listener up to date with the distribution. */
	void refresh();
}
