/*
 * Forwards each parameter-change callback from the SmithParlangeLoss model to the
 * GreenAmptComponents that owns it, one handler per row. Each handler ignores the value it is
 * given and calls the owner's matching refresh, which rereads the parameter from the model, so the
 * form shows what the model holds rather than the event's payload.
 */
package hms.gui.loss.components;

import hms.ParameterValue;
import hms.model.basin.loss.SmithParlangeLoss;
import hms.model.basin.loss.GreenAmptParameterListener;

class GreenAmptListener extends GreenAmptParameterListener {

    final GreenAmptComponents owner;

    GreenAmptListener(GreenAmptComponents owner, SmithParlangeLoss lossRate) {
        // The loss rate goes to the super constructor; the owner's dispose calls detach, which
        // ends these callbacks.
        super(lossRate);
        this.owner = owner;
    }

    @Override
    public void initialContentChanged(ParameterValue val) {
        owner.refreshInit();
    }

    @Override
    public void residualContentChanged(ParameterValue val) {
        owner.refreshResidual();
    }

    @Override
    public void saturatedContentChanged(ParameterValue val) {
        owner.refreshSaturated();
    }

    @Override
    public void bubblingPressureChanged(ParameterValue val) {
        owner.refreshBubbling();
    }

    @Override
    public void poreDistributionChanged(ParameterValue val) {
        owner.refreshPore();
    }

    @Override
    public void saturatedConductivityChanged(ParameterValue val) {
        owner.refreshSatConductivity();
    }

    @Override
    public void temperatureGageChanged(String val) {
        owner.refreshTemp();
    }

    @Override
    public void betaZeroChanged(ParameterValue val) {
        owner.refreshBeta();
    }

    @Override
    public void percentImperviousChanged(ParameterValue val) {
        owner.refreshImperv();
    }
}
