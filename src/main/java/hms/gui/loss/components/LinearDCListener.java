/*
 * Relays the five parameter-change callbacks of a LinearDeficitConstant to the matching refresh
 * method of the LinearDCComponents that owns it. Each handler ignores the value it is passed, and
 * the owner rereads that value from the model.
 */
package hms.gui.loss.components;

import hms.ParameterValue;
import app.model.basin.loss.LinearDeficitConstant;
import app.model.basin.loss.LossParameterListener;

class LinearDCListener extends LossParameterListener {

    final LinearDCComponents owner;

    LinearDCListener(LinearDCComponents owner, LinearDeficitConstant lossRate) {
        // Registration goes through the super constructor; the owner's dispose detaches it.
        super(lossRate);
        this.owner = owner;
    }

    @Override
    public void initialDeficitChanged(ParameterValue val) {
        owner.refreshInit();
    }

    @Override
    public void maximumDeficitChanged(ParameterValue val) {
        owner.refreshMax();
    }

    @Override
    public void constantRateChanged(ParameterValue val) {
        owner.refreshConst();
    }

    @Override
    public void decayFactorChanged(ParameterValue val) {
        owner.refreshDecay();
    }

    @Override
    public void percentImperviousChanged(ParameterValue val) {
        owner.refreshImperv();
    }
}
