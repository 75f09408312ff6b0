package hms.model.basin.baseflow;

import hms.ParameterValue;

/**
 * No-op implementations of every callback, so a subclass overrides only the events it needs.
 */
@Deprecated
public class ProcessListenerAdapter extends ProcessListener {
    /**
     * Registers with the component, as every process listener does.
     *
     * @param component the component to listen to
     */
    public ProcessListenerAdapter(Baseflow component) {
        super(component);
    }

    @Override
    public void onPhaseStart(int phase, ParameterValue parameterValue) { }

    @Override
    public void onPhaseEnd(int phase, ParameterValue parameterValue) { }

    @Override
    public void onSubStepStart(int subStep, ParameterValue parameterValue) { }

    @Override
    public void onSubStepEnd(int subStep, ParameterValue parameterValue) { }

    @Override
    public void onReset() { }

    @Override
    public void onIndex(int i) { }
}
