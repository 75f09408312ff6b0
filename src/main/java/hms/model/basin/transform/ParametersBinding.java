package hms.model.basin.transform;

import hms.ParameterValue;

/**
 * Told when a setting of a diffusion wave transform changes. A binding registers itself with the
 * transform when made and stays until it detaches; each setting has its own callback.
 */
public class ParametersBinding {

    /** The transform listened to. */
    protected final DiffusionParameters parameters;

    /**
     * @param parameters the transform to listen to
     */
    public ParametersBinding(DiffusionParameters parameters) {
        this.parameters = parameters;
        parameters.addBinding(this);
    }

    /** Stops listening. */
    public void detach() {
        parameters.removeBinding(this);
    }

    /** @param value the new implicit weighting factor */
    public void onImplicitWeightingFactorChanged(ParameterValue value) {
    }

    /** @param value the new water surface tolerance */
    public void onWaterSurfaceToleranceChanged(ParameterValue value) {
    }

    /** @param value the new volume tolerance */
    public void onVolumeToleranceChanged(ParameterValue value) {
    }

    /** @param value the new maximum number of iterations */
    public void onMaxIterationsChanged(ParameterValue value) {
    }

    /** @param value the new time step method */
    public void onTimeStepMethodChanged(TimeStepMethod value) {
    }

    /** @param value the new maximum Courant number */
    public void onMaxCourantNumberChanged(ParameterValue value) {
    }

    /** @param value the new time step */
    public void onTimeStepChanged(ParameterValue value) {
    }

    /** @param value true when a warm-up period is computed */
    public void onUseWarmUpPeriodChanged(boolean value) {
    }

    /** @param value the new warm-up period */
    public void onWarmUpPeriodChanged(ParameterValue value) {
    }

    /** @param value the new warm-up period fraction */
    public void onWarmUpPeriodFractionChanged(ParameterValue value) {
    }

    /** @param value the new number of cores */
    public void onNumberOfCoresChanged(ParameterValue value) {
    }
}
