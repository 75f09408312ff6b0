package hms.model.basin.loss;

import app.model.basin.loss.LossRateMethodListener;
import app.model.basin.loss.SoilMoistureAccount;

import hms.ParameterValue;

/**
 * A listener of a soil moisture accounting loss method, told when one of its parameters changes.
 */
public class SoilMoistureAccountListener extends LossRateMethodListener {

    /**
     * @param model the method to listen to
     */
    public SoilMoistureAccountListener(SoilMoistureAccount model) {
        super(model);
    }

    /** @param value the new initial soil storage */
    public void onSoilChanged(ParameterValue value) { }
    /** @param value the new initial storage of groundwater layer 1 */
    public void onGw1Changed(ParameterValue value) { }
    /** @param value the new initial storage of groundwater layer 2 */
    public void onGw2Changed(ParameterValue value) { }
    /** @param value the new maximum infiltration rate */
    public void onMaxInfilChanged(ParameterValue value) { }
    /** @param value the new percent impervious */
    public void onImpervChanged(ParameterValue value) { }
    /** @param value the new soil storage capacity */
    public void onMaxSoilChanged(ParameterValue value) { }
    /** @param value the new tension zone storage */
    public void onTensionChanged(ParameterValue value) { }
    /** @param value the new soil percolation rate */
    public void onSoilPercChanged(ParameterValue value) { }
    /** @param value the new storage capacity of groundwater layer 1 */
    public void onMaxGw1Changed(ParameterValue value) { }
    /** @param value the new percolation rate of groundwater layer 1 */
    public void onPercGw1Changed(ParameterValue value) { }
    /** @param value the new storage coefficient of groundwater layer 1 */
    public void onResGw1Changed(ParameterValue value) { }
    /** @param value the new storage capacity of groundwater layer 2 */
    public void onMaxGw2Changed(ParameterValue value) { }
    /** @param value the new percolation rate of groundwater layer 2 */
    public void onPercGw2Changed(ParameterValue value) { }
    /** @param value the new storage coefficient of groundwater layer 2 */
    public void onResGw2Changed(ParameterValue value) { }
}
