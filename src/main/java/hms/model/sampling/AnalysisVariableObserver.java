package hms.model.sampling;

import hms.ParameterValue;
import hms.model.ModelOption;
import hms.model.Parameter;

/**
 * An observer of one analysis variable. It registers with the variable when constructed, and every
 * event does nothing unless a subclass overrides it.
 */
public class AnalysisVariableObserver {

	/** The observed variable, null once detached. */
	private AnalysisVariable variable;

	/**
	 * Starts observing a variable.
	 *
	 * @param variable the variable to observe
	 */
	public AnalysisVariableObserver(AnalysisVariable variable) {
		this.variable = variable;
		variable.addListener(this);
	}

	/**
	 * Stops observing. A second call does nothing.
	 */
	public void detach() {
		if (variable != null) {
			variable.removeListener(this);
			variable = null;
		}
	}

	/**
	 * Called by the owner of the observer to ask it to bring itself up to date with the variable.
	 */
	public void refresh() {
	}

	/** The variable is being disposed. */
	public void variableDisposed() {
	}

	/**
	 * @param value the new lower limit of the sampled values
	 */
	public void minimumValueChanged(ParameterValue value) {
	}

	/**
	 * @param value the new upper limit of the sampled values
	 */
	public void maximumValueChanged(ParameterValue value) {
	}

	/**
	 * @param method the new sampling method, or null
	 */
	public void samplingMethodChanged(SamplingMethod method) {
	}

	/**
	 * @param targetName the new target name
	 * @param previous   the former target name
	 */
	public void targetNameChanged(String targetName, String previous) {
	}

	/**
	 * @param zoneConfigName the new zone configuration name
	 */
	public void zoneConfigurationChanged(String zoneConfigName) {
	}

	/**
	 * @param sampleType the new way zone members are sampled
	 */
	public void sampleTypeChanged(ZoneSampleType sampleType) {
	}

	/**
	 * @param newType the new variable type
	 * @param oldType the former variable type
	 */
	public void elementTypeChanged(VariableType newType, VariableType oldType) {
	}

	/**
	 * The sampled parameter changed.
	 *
	 * @param parameter the new parameter, or null
	 * @param oldOption the option of the former parameter, or null when there was none
	 */
	public void onChange(Parameter<?> parameter, ModelOption oldOption) {
	}
}
