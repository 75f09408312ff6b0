package hms.model.basin.hydraulics;

import hms.UnitDimension;
import hms.ParameterValue;
import hms.model.basin.BasinElement;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.List;

/**
 * A set of identical gates on a spillway's crest or in an outlet, opened by a gate control. With
 * the pool below the gate's lip the water flows over the sill as over a broad crest at critical
 * depth, Q = (2/3)^1.5 sqrt(g) n b H^1.5; above it the gate's own relation applies, in free flow
 * or, with the tailwater above the opening, in submerged orifice flow.
 */
public abstract class Gate extends StructureModel implements SpillwayGate {

    /** The acceleration of gravity, in meters per second squared. */
    protected static final double GRAVITY = HydraulicLink.GRAVITY;

    private final BasinElement owner;
    /** The number of identical gates. */
    protected final ParameterValue gateCount;
    /** The width of one gate. */
    protected final ParameterValue width;
    /** The coefficient of free flow under the gate. */
    protected final ParameterValue gateCoefficient;
    /** The coefficient of submerged orifice flow. */
    protected final ParameterValue orificeCoefficient;
    private GateControl control;
    private HydraulicLink structure;

    /**
     * @param owner the element that owns the gate's structure
     */
    protected Gate(BasinElement owner) {
        this.owner = owner;
        gateCount = addValue("GateCount", 1.0, 100.0, UnitDimension.NON_DIMENSIONAL, "", "");
        gateCount.setValue(1.0, 0);
        width = addValue("Width", 0.0, 1000.0, UnitDimension.LENGTH_MEDIUM, "M", "FT");
        gateCoefficient = addValue("GateCoefficient", 0.0, 10.0, UnitDimension.NON_DIMENSIONAL, "", "");
        orificeCoefficient = addValue("OrificeCoefficient", 0.0, 10.0, UnitDimension.NON_DIMENSIONAL, "", "");
    }

    /**
     * Creates a gate of a kind.
     *
     * @param method the kind
     * @param owner the element that owns the gate's structure
     * @return the gate
     */
    public static Gate create(GateMethod method, BasinElement owner) {
        return method == GateMethod.RADIAL ? new RadialGate(owner) : new GateElement(owner);
    }

    /**
     * Adds a parameter of the gate under the key the .basin file writes it.
     */
    protected final ParameterValue addValue(String key, double minimum, double maximum, UnitDimension dimension, String si, String us) {
        return addValue(key, minimum, maximum, dimension, si, us, owner == null ? 2 : owner.getUnitSystem());
    }

    /**
     * @return the element that owns the gate's structure
     */
    public BasinElement getOwner() {
        return owner;
    }

    /**
     * @return the kind of gate
     */
    public abstract GateMethod getGateMethod();

    @Override
    public GateMethod getGateType() {
        return getGateMethod();
    }

    /**
     * @return the spillway or outlet the gate stands in, or null
     */
    public HydraulicLink getStructure() {
        return structure;
    }

    /**
     * @param value the spillway or outlet the gate stands in
     */
    void setStructure(HydraulicLink value) {
        structure = value;
    }

    // ------------------------------------------------------------------
    // Control
    // ------------------------------------------------------------------

    @Override
    public GateControl getGateControl() {
        return control;
    }

    /**
     * @return the control that opens the gate, as {@link #getGateControl()}
     */
    public GateControl getTarget() {
        return control;
    }

    /**
     * @param value the control that opens the gate
     */
    public void setGateControl(GateControl value) {
        control = value;
        if (owner != null) {
            owner.markModified();
        }
    }

    /**
     * @return the gate opening in meters; a gate without a control is closed
     */
    public double getOpening() {
        return control == null ? 0.0 : control.getOpening();
    }

    /**
     * Moves the control to a time.
     */
    public void updateAt(LocalDateTime time) {
        if (control != null) {
            control.updateAt(time);
        }
    }

    /**
     * Puts the control back to its starting opening.
     */
    public void reset() {
        if (control != null) {
            control.reset();
        }
    }

    // ------------------------------------------------------------------
    // Flow
    // ------------------------------------------------------------------

    /**
     * The flow of all the identical gates at their control's opening.
     *
     * @param stage the pool elevation
     * @param tailwater the tailwater elevation
     * @param sill the sill elevation the gates stand on
     * @return the flow
     */
    public double getFlow(double stage, double tailwater, double sill) {
        return getFlow(stage, tailwater, sill, getOpening());
    }

    /**
     * The flow of all the identical gates at an opening.
     *
     * @param stage the pool elevation
     * @param tailwater the tailwater elevation
     * @param sill the sill elevation the gates stand on
     * @param opening the opening in meters
     * @return the flow
     */
    public double getFlow(double stage, double tailwater, double sill, double opening) {
        double head = stage - sill;
        if (opening <= 0.0 || head <= 0.0) {
            return 0.0;
        }
        double count = Math.max(1.0, HydraulicLink.si(gateCount));
        double b = HydraulicLink.si(width);
        if (head <= opening) {
            return count * Math.pow(2.0 / 3.0, 1.5) * Math.sqrt(GRAVITY) * b * Math.pow(head, 1.5);
        }
        double tail = tailwater - sill;
        return count * gateFlow(head, Math.max(0.0, tail), opening, b);
    }

    /**
     * The flow of the gates at an opening, on the sill and against the tailwater of their
     * structure.
     *
     * @param stage the pool elevation
     * @param opening the opening in meters
     * @return the flow, 0 for a gate outside a structure
     */
    public double flowAt(double stage, double opening) {
        if (structure == null) {
            return 0.0;
        }
        double sill = structure.getSill();
        double tail = structure.hasTailwater() ? structure.getTailwater() : sill;
        return getFlow(stage, tail, sill, opening);
    }

    /**
     * The flow of one gate with the pool above its lip.
     *
     * @param head the pool's head over the sill
     * @param tail the tailwater's depth over the sill
     * @param opening the opening
     * @param b the gate's width
     * @return the flow
     */
    protected abstract double gateFlow(double head, double tail, double opening, double b);

    // ------------------------------------------------------------------
    // Records
    // ------------------------------------------------------------------

    /**
     * Reads the gate's records up to its end line, which is marked read; a "Gate Control" line
     * starts its control's records.
     */
    public void readProperties(List<ParameterLine> lines) {
        for (int i = 0; i < lines.size(); i++) {
            ParameterLine line = lines.get(i);
            if (line.done || line.key == null || line.value == null) {
                continue;
            }
            String key = line.key.replace(" ", "");
            if (key.equalsIgnoreCase("EndGate")) {
                line.done = true;
                break;
            }
            if (key.equalsIgnoreCase("GateControl")) {
                line.done = true;
                control = GateControl.create(ControlStructureMethod.fromName(line.value), this);
                if (control != null) {
                    control.readProperties(lines.subList(i + 1, lines.size()));
                }
                continue;
            }
            if (readValue(key, line.value)) {
                line.done = true;
            }
        }
    }

    /**
     * Writes the gate's records in the form {@link #readProperties} reads.
     */
    public void writeSummary(PrintWriter pw) {
        writeValues(pw);
        if (control != null) {
            pw.println("     Gate Control: " + control.getControlType());
            control.writeSummary(pw);
            pw.println("     End Gate Control:");
        }
    }

    // ------------------------------------------------------------------
    // Fields
    // ------------------------------------------------------------------

    @Override
    public ParameterValue getGateCount() {
        return gateCount;
    }

    /** @return the number of identical gates */
    public ParameterValue getIdenticalGates() {
        return gateCount;
    }

    /** @return the width of one gate */
    public ParameterValue getWidth() {
        return width;
    }

    @Override
    public ParameterValue getGateWidth() {
        return width;
    }

    @Override
    public ParameterValue getGateCoefficient() {
        return gateCoefficient;
    }

    /** @return the gate coefficient */
    public ParameterValue getGateCoef() {
        return gateCoefficient;
    }

    @Override
    public ParameterValue getOrificeCoefficient() {
        return orificeCoefficient;
    }

    /** @return the orifice coefficient */
    public ParameterValue getOrificeCoef() {
        return orificeCoefficient;
    }

    /**
     * Sets a field from its text.
     *
     * @return the result of setting it
     */
    protected int setText(ParameterValue value, String text) {
        int result = value.setValue(text, 4);
        if (owner != null) {
            owner.markModified();
        }
        return result;
    }

    /** @return the result of setting the number of gates */
    public int setGateCount(String text) {
        int result = setText(gateCount, text);
        notify(GateModel.class, o -> o.onIdenticalChanged(gateCount));
        notify(GateObserver.class, o -> o.onGateCountChanged(gateCount));
        return result;
    }

    /** @return the result of setting the number of gates */
    public int setIdenticalGates(String text) {
        return setGateCount(text);
    }

    /** @return the result of setting the gate width */
    public int setWidth(String text) {
        int result = setText(width, text);
        notify(GateModel.class, o -> o.onWidthChanged(width));
        notify(GateObserver.class, o -> o.onWidthChanged(width));
        return result;
    }

    /** @return the result of setting the gate coefficient */
    public int setGateCoefficient(String text) {
        int result = setText(gateCoefficient, text);
        notify(GateModel.class, o -> o.onGateCoefChanged(gateCoefficient));
        notify(GateObserver.class, o -> o.onGateCoefChanged(gateCoefficient));
        return result;
    }

    /** @return the result of setting the gate coefficient */
    public int setGateCoef(String text) {
        return setGateCoefficient(text);
    }

    /** @return the result of setting the orifice coefficient */
    public int setOrificeCoefficient(String text) {
        int result = setText(orificeCoefficient, text);
        notify(GateModel.class, o -> o.onOrificeChanged(orificeCoefficient));
        notify(GateObserver.class, o -> o.onOrificeCoefChanged(orificeCoefficient));
        return result;
    }

    /** @return the result of setting the orifice coefficient */
    public int setOrificeCoef(String text) {
        return setOrificeCoefficient(text);
    }

    @Override
    public void dispose() {
        if (control != null) {
            control.dispose();
        }
        super.dispose();
    }
}
