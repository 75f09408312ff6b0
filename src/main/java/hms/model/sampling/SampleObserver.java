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
	 */
	@Override
	public void setLabel(String label) {}

	@Override
	public void setSource(Parameter<?> source) {}

	@Override
	public void setActive(boolean enabled) {}

	@Override
	public void onChange(ParameterValue parameterValue) {}

	@Override
	public void onRemove(ParameterValue parameterValue) {}

	@Override
	public void onDataUpdate(ProbabilityDistribution distribution) {}
}
