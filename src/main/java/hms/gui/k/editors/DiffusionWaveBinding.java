/*
 * Forwards model parameter change callbacks to a DiffusionWaveElement and turns each new value
 * into the display string the element stores. The element creates one binding for itself. When the
 * underlying DiffusionParameters change, the element's setters run and fire property change events
 * for the table.
 */
package hms.gui.k.editors;

import hms.ParameterValue;
import hms.model.basin.transform.DiffusionParameters;
import hms.model.basin.transform.ParametersBinding;
import hms.model.basin.transform.TimeStepMethod;

class DiffusionWaveBinding extends ParametersBinding {

	final DiffusionParameters model;
	final DiffusionWaveElement owner;

	/**
	 * viewing goes to the ParametersBinding superclass, which delivers the callbacks; model is
	 * read here only to choose where a time step value goes.
	 */
	DiffusionWaveBinding(DiffusionWaveElement owner, DiffusionParameters viewing, DiffusionParameters model) {
		super(viewing);
		this.owner = owner;
		this.model = model;
	}

	@Override
	public void onImplicitWeightingFactorChanged(ParameterValue value) {
		owner.setImplicitWeightingFactor(value.toString());
	}

	@Override
	public void onWaterSurfaceToleranceChanged(ParameterValue value) {
		owner.setWaterSurfaceTolerance(value.toString());
	}

	@Override
	public void onVolumeToleranceChanged(ParameterValue value) {
		owner.setVolumeTolerance(value.toString());
	}

	@Override
	public void onMaxIterationsChanged(ParameterValue value) {
		owner.setMaxIterations(value.toString());
	}

	@Override
	public void onTimeStepMethodChanged(TimeStepMethod value) {
		owner.setTimeStepMethod(value.getName());
	}

	@Override
	public void onMaxCourantNumberChanged(ParameterValue value) {
		owner.setMaxCourantNumber(value.toString());
	}

	@Override
	public void onTimeStepChanged(ParameterValue value) {
		// Checks the model's current method, not the element's edited one. Under ADAPTIVE the
		// shared time step value is shown as the maximum time step, otherwise as the fixed step,
		// the same split the DiffusionWaveElement constructor makes.
		if (model.getTimeStepMethod().equals(TimeStepMethod.ADAPTIVE)) {
			owner.setMaxTimeStep(value.toString());
		} else {
			owner.setTimeStep(value.toString());
		}
	}

	@Override
	public void onUseWarmUpPeriodChanged(boolean value) {
		owner.setUseWarmUpPeriod((value) ? DiffusionWaveElement.WARM_UP_YES : DiffusionWaveElement.WARM_UP_NO);
	}

	@Override
	public void onWarmUpPeriodChanged(ParameterValue value) {
		owner.setWarmUpPeriod(value.toString());
	}

	@Override
	public void onWarmUpPeriodFractionChanged(ParameterValue value) {
		owner.setWarmUpPeriodFraction(value.toString());
	}

	@Override
	public void onNumberOfCoresChanged(ParameterValue value) {
		// Uses the element's "0.#" format, so 4.0 becomes "4" and matches the combo entries and
		// the comparison in isNumberOfCoresChanged.
		String newNumberOfCores = owner.numberFormat.format(value.getValue());
		owner.setNumberOfCores(newNumberOfCores);
	}

}
