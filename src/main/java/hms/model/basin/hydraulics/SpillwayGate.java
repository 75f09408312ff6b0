package hms.model.basin.hydraulics;

import hms.ParameterValue;

/**
 * A gate on a spillway as the basin report reads it; {@link Gate} is the gate.
 */
public interface SpillwayGate {

    /** @return the control that opens the gate, or null */
    GateControl getGateControl();

    /** @return the gate coefficient */
    ParameterValue getGateCoefficient();

    /** @return the orifice coefficient */
    ParameterValue getOrificeCoefficient();

    /** @return the width of one gate */
    ParameterValue getGateWidth();

    /** @return the number of identical gates */
    ParameterValue getGateCount();

    /** @return the kind of gate */
    GateMethod getGateType();
}
