package hms.model.basin.hydraulics;

import hms.ParameterValue;

/**
 * Watches a sluice gate's fields; every callback does nothing here.
 */
public class GateModel extends StructureObserver {

    /**
     * @param gate the gate to watch
     */
    public GateModel(Gate gate) {
        super(gate);
    }

    /** Called when the number of identical gates changed. */
    public void onIdenticalChanged(ParameterValue identicalParam) {
    }

    /** Called when the gate width changed. */
    public void onWidthChanged(ParameterValue widthParam) {
    }

    /** Called when the gate coefficient changed. */
    public void onGateCoefChanged(ParameterValue gateCoefParam) {
    }

    /** Called when the orifice coefficient changed. */
    public void onOrificeChanged(ParameterValue orificeParam) {
    }
}
