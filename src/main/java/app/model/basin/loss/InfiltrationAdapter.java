package app.model.basin.loss;

import hms.ParameterValue;

/**
 * Adapter with empty implementations of all callbacks.
 */
public class InfiltrationAdapter extends LossRateMethodListener {

    /**
     * Every callback here is empty, so a subclass that overrides only some of them needs no call
     * to super. The parent goes to LossRateMethodListener unchanged.
     */
    public InfiltrationAdapter(GreenAmptMethod parent) {
        super(parent);
    }

    public void onInitialize(ParameterValue pv) {
    }

    public void onStart(ParameterValue pv) {
    }

    public void onTimeStep(ParameterValue pv) {
    }

    public void onCapillarityMethodChanged(CapillarityMethod newMethod) {

    }

    public void onFinish(ParameterValue pv) {
    }

    public void onReset(ParameterValue pv) {
    }

    public void onBeforeCompute(ParameterValue pv) {
    }

    public void onAfterCompute(ParameterValue pv) {
    }

    public void onInitialVariableChanged(InitialVariable newVariable) {

    }

    /**
     * Called when the percent impervious changed.
     *
     * @param pv the new value
     */
    public void onPercentImperviousChanged(ParameterValue pv) {
    }
}
