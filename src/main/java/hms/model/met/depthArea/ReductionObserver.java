package hms.model.met.depthArea;

import hms.ParameterValue;

/**
 * Area model that is told when a parameter of a ParametricReduction changes.
 */
public class ReductionObserver extends ReductionListener {

    public ReductionObserver(ParametricReduction dar) {
        super(dar);
    }

    /**
     * These callbacks do nothing here, so a subclass overrides only the parameters it reacts to.
     */
    public void onNormalizationChanged(ParameterValue value) {}
    
    public void onConstantExponentChanged(ParameterValue value) {}
    
    public void onDynamicExponentChanged(ParameterValue value) {}
    
    public void onHolderExponentChanged(ParameterValue value) {}
}
