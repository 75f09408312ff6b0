package hms.model.basin.hydraulics;

import hms.UnitDimension;
import hms.ParameterValue;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.List;

/**
 * Base of the controls that open a gate: each gives the gate's opening at the time it was moved to.
 */
public abstract class GateControl extends StructureModel {

    private final Gate gate;

    /**
     * @param gate the gate the control opens
     */
    protected GateControl(Gate gate) {
        this.gate = gate;
    }

    /**
     * Creates a control of a method.
     *
     * @param method the method
     * @param gate the gate the control opens
     * @return the control, or null for a method that is not a gate control
     */
    public static GateControl create(ControlStructureMethod method, Gate gate) {
        return switch (method) {
            case FIXED_OPENING -> new FixedOpeningControl(gate);
            case STAGE_PRIORITY -> new ControlledLink(gate);
            case PERCENT_GAGE -> new PercentGageControl(gate);
            case PERCENT_PATTERN -> new PercentPatternControl(gate);
            default -> null;
        };
    }

    /**
     * Adds a length of the control, in the unit system of the gate's element.
     */
    protected final ParameterValue addLength(String key) {
        return addValue(key, 0.0, 1000.0, UnitDimension.LENGTH_MEDIUM, "M", "FT", unitSystem());
    }

    /**
     * @return the unit system of the gate's element
     */
    protected int unitSystem() {
        return gate == null || gate.getOwner() == null ? 2 : gate.getOwner().getUnitSystem();
    }

    /**
     * @return the gate the control opens
     */
    public Gate getGate() {
        return gate;
    }

    /**
     * @return the control's method
     */
    public abstract ControlStructureMethod getControlType();

    /**
     * @return the gate opening in meters
     */
    public abstract double getOpening();

    /**
     * Moves the control to a time; a control that varies in time reads its opening here.
     */
    public void updateAt(LocalDateTime time) {
    }

    /**
     * Puts the control back to its starting opening; a control that keeps no state has none.
     */
    public void reset() {
    }

    /**
     * Reads the control's records up to its end line, which is marked read.
     */
    public void readProperties(List<ParameterLine> lines) {
        for (ParameterLine line : lines) {
            if (line.done || line.key == null || line.value == null) {
                continue;
            }
            String key = line.key.replace(" ", "");
            if (key.equalsIgnoreCase("EndGateControl")) {
                line.done = true;
                break;
            }
            if (readValue(key, line.value) || readProperty(key, line.value)) {
                line.done = true;
            }
        }
    }

    /**
     * Reads a record that is not a value.
     *
     * @return true when the key is the control's
     */
    protected boolean readProperty(String key, String value) {
        return false;
    }

    /**
     * Writes the control's records in the form {@link #readProperties} reads.
     */
    public void writeSummary(PrintWriter pw) {
        writeValues(pw);
    }

    /**
     * @return a length in meters, or 0 when it is not set
     */
    protected static double meters(ParameterValue value) {
        return HydraulicLink.si(value);
    }
}
