/*
 * Relays change notifications from a gate model to a RadialGateEditor, with one callback per
 * parameter. Each callback ignores its argument and calls the editor's matching update method,
 * which reads the current value back from the gate the editor holds.
 */
package hms.gui.spillway;

import hms.ParameterValue;
import hms.model.basin.hydraulics.Gate;
import hms.model.basin.hydraulics.GateObserver;

class RadialGateListener extends GateObserver {

    final RadialGateEditor owner;

    /**
     * Accepts any Gate, although the editor only passes the RadialGate it is editing.
     */
    RadialGateListener(final RadialGateEditor owner, final Gate gate) {
        super(gate);
        this.owner = owner;
    }

    @Override
    public void onGateCountChanged(final ParameterValue gateCount) {
        this.owner.updateGateCount();
    }

    @Override
    public void onWidthChanged(final ParameterValue gateWidth) {
        this.owner.updateWidth();
    }

    @Override
    public void onGateCoefChanged(final ParameterValue gateCoef) {
        this.owner.updateGateCoef();
    }

    @Override
    public void onOrificeCoefChanged(final ParameterValue orificeCoef) {
        this.owner.updateOrificeCoef();
    }

    @Override
    public void onTrunnionHeightChanged(final ParameterValue trunnionHeight) {
        this.owner.updateTrunnionHeight();
    }

    @Override
    public void onTrunnionExpChanged(final ParameterValue trunnerExp) {
        this.owner.updateTrunnionExp();
    }

    @Override
    public void onOpenExpChanged(final ParameterValue openExp) {
        this.owner.updateOpenExp();
    }

    @Override
    public void onHeadExpChanged(final ParameterValue headExp) {
        this.owner.updateHeadExp();
    }
}
