package hms.model.basin.loss;

import app.model.basin.loss.LossRateMethodListener;

import hms.ParameterValue;

/**
 * A listener of a Smith Parlange loss method, told when one of its parameters changes.
 */
public class GreenAmptParameterListener extends LossRateMethodListener {

    /**
     * @param model the method to listen to
     */
    public GreenAmptParameterListener(SmithParlangeLoss model) {
        super(model);
    }

    /** @param value the new initial water content */
    public void initialContentChanged(ParameterValue value) { }
    /** @param value the new residual water content */
    public void residualContentChanged(ParameterValue value) { }
    /** @param value the new saturated water content */
    public void saturatedContentChanged(ParameterValue value) { }
    /** @param value the new bubbling pressure */
    public void bubblingPressureChanged(ParameterValue value) { }
    /** @param value the new pore size distribution index */
    public void poreDistributionChanged(ParameterValue value) { }
    /** @param value the new saturated hydraulic conductivity */
    public void saturatedConductivityChanged(ParameterValue value) { }
    /** @param value the name of the new temperature gage */
    public void temperatureGageChanged(String value) { }
    /** @param value the new beta zero */
    public void betaZeroChanged(ParameterValue value) { }
    /** @param value the new percent impervious */
    public void percentImperviousChanged(ParameterValue value) { }
}
