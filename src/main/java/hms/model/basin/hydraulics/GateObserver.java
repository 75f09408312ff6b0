package hms.model.basin.hydraulics;

import hms.ParameterValue;

/**
 * Watches a radial gate's fields; every callback does nothing here.
 */
public class GateObserver extends StructureObserver {

    /**
     * @param gate the gate to watch
     */
    public GateObserver(Gate gate) {
        super(gate);
    }

    /** Called when the number of gates changed. */
    public void onGateCountChanged(ParameterValue gateCount) {
    }

    /** Called when the gate width changed. */
    public void onWidthChanged(ParameterValue gateWidth) {
    }

    /** Called when the gate coefficient changed. */
    public void onGateCoefChanged(ParameterValue gateCoef) {
    }

    /** Called when the orifice coefficient changed. */
    public void onOrificeCoefChanged(ParameterValue orificeCoef) {
    }

    /** Called when the trunnion height changed. */
    public void onTrunnionHeightChanged(ParameterValue trunnionHeight) {
    }

    /** Called when the trunnion exponent changed. */
    public void onTrunnionExpChanged(ParameterValue trunnionExp) {
    }

    /** Called when the opening exponent changed. */
    public void onOpenExpChanged(ParameterValue openExp) {
    }

    /** Called when the head exponent changed. */
    public void onHeadExpChanged(ParameterValue headExp) {
    }
}
