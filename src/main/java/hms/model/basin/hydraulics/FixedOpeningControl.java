package hms.model.basin.hydraulics;

import hms.ParameterValue;

/**
 * Holds a gate at a fixed opening.
 */
public class FixedOpeningControl extends GateControl {

    private final ParameterValue gateOpening;

    /**
     * @param gate the gate the control opens
     */
    public FixedOpeningControl(Gate gate) {
        super(gate);
        gateOpening = addLength("GateOpening");
    }

    @Override
    public ControlStructureMethod getControlType() {
        return ControlStructureMethod.FIXED_OPENING;
    }

    /** @return the opening parameter */
    public ParameterValue getGateOpening() {
        return gateOpening;
    }

    @Override
    public double getOpening() {
        return meters(gateOpening);
    }
}
