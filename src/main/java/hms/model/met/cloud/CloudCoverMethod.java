package hms.model.met.cloud;

import hms.model.TimeStep;

/**
 * A source of the cloud cover of a subbasin, step by step.
 */
public interface CloudCoverMethod
{
	/**
	 * @return the kind of cloud cover the source gives
	 */
	CloudCoverType getType();

	/**
	 * @param step a time step
	 * @return the cloud cover of the step
	 */
	CloudCover getCloudCover(TimeStep step);
}
