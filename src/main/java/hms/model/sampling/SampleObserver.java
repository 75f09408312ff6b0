package hms.model.sampling;

import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.data.distribution.ProbabilityDistribution;

/**
 * An observer that will allow the monte carlo process to check the
 * sampling method of a variable for changes.
 */
public class SampleObserver extends SamplingMethodObserver
{
	/**
	 * Every callback here is empty, so attaching this observer changes nothing when a label,
	 * source, value or distribution changes.
	 *
	 * @param method the combination sampling method to observe
	 */
	public SampleObserver(CombinationSampling method) {
		super(method);
	}

	public void setLabel(String label) {}

	public void setSource(Parameter<?> source) {}

	public void setActive(boolean enabled) {}

	public void onChange(ParameterValue parameterValue) {}

	public void onRemove(ParameterValue parameterValue) {}

	public void onDataUpdate(ProbabilityDistribution distribution) {}
}
