package hms.model.basin.hydraulics;

import hms.UnitDimension;
import hms.ParameterValue;
import hms.model.basin.BasinElement;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of a reservoir's spillways: a crest of a length at an elevation, with or without gates.
 * Without gates the water flows over the whole crest by the spillway's weir relation; with gates
 * it flows through the gates, each set on the crest.
 */
public abstract class MultiLink extends HydraulicLink {

    /** The crest elevation. */
    protected final ParameterValue crestElevation;
    /** The crest length. */
    protected final ParameterValue crestLength;

    private final List<Gate> gates = new ArrayList<>();

    /**
     * @param owner the reservoir that owns the spillway
     * @param crested true when the spillway has a crest; a rating-curve spillway has none
     */
    protected MultiLink(BasinElement owner, boolean crested) {
        super(owner);
        if (crested) {
            crestElevation = addValue("CrestElevation", -500.0, 10000.0, UnitDimension.LENGTH_MEDIUM, "M", "FT");
            crestLength = addValue("CrestLength", 0.0, 1.0E5, UnitDimension.LENGTH_MEDIUM, "M", "FT");
        } else {
            crestElevation = new ParameterValue();
            crestLength = new ParameterValue();
        }
    }

    /**
     * Creates a spillway of a method.
     *
     * @param method the method
     * @param owner the reservoir that owns the spillway
     * @return the spillway
     */
    public static MultiLink create(ProgressIndicator method, BasinElement owner) {
        return switch (method) {
            case BROAD_CRESTED_SPILLWAY -> new Weir(owner);
            case OGEE_SPILLWAY -> new Bridge(owner);
            case RATING_CURVE_SPILLWAY -> new RatingCurve(owner);
        };
    }

    @Override
    public abstract ProgressIndicator getType();

    /**
     * @return the spillway's method, as {@link #getType()}
     */
    public ProgressIndicator getMethodType() {
        return getType();
    }

    /** @return the crest elevation */
    public ParameterValue getCrestElevation() {
        return crestElevation;
    }

    /** @return the crest length */
    public ParameterValue getCrestLength() {
        return crestLength;
    }

    // ------------------------------------------------------------------
    // Gates
    // ------------------------------------------------------------------

    /** @return the number of gates */
    public int getGateCount() {
        return gates.size();
    }

    /**
     * @param index the gate's number, from 1
     * @return the gate, or null when there is none of that number
     */
    public Gate getGate(int index) {
        return index >= 1 && index <= gates.size() ? gates.get(index - 1) : null;
    }

    /** @return the number of gates, as {@link #getGateCount()} */
    public int getLinkCount() {
        return getGateCount();
    }

    /**
     * @param index the gate's number, from 1
     * @return the gate, as {@link #getGate(int)}
     */
    public Gate getLinkAt(int index) {
        return getGate(index);
    }

    /**
     * Puts a gate of a kind at a number: a gate there of another kind is replaced, and the number
     * after the last adds a gate.
     *
     * @param method the kind of gate
     * @param index the gate's number, from 1
     */
    public void setGateMethod(GateMethod method, int index) {
        Gate current = getGate(index);
        if (current != null && current.getGateMethod() == method) {
            return;
        }
        Gate gate = Gate.create(method, getOwner());
        gate.setStructure(this);
        if (current != null) {
            gates.set(index - 1, gate);
            current.dispose();
        } else if (index == gates.size() + 1) {
            gates.add(gate);
        } else {
            return;
        }
        markModified();
        notify(MultiLinkModel.class, m -> m.onSpillwayGateChanged(gate));
    }

    /**
     * @param index the number of the gate to remove, from 1
     */
    public void removeGate(int index) {
        Gate gate = getGate(index);
        if (gate != null) {
            gates.remove(index - 1);
            gate.dispose();
            markModified();
            notify(MultiLinkModel.class, m -> m.onSpillwayGateChanged(gate));
        }
    }

    @Override
    double getSill() {
        return si(crestElevation);
    }

    // ------------------------------------------------------------------
    // Flow
    // ------------------------------------------------------------------

    /**
     * The spillway's flow over its whole crest without gates.
     *
     * @param head the pool's head over the crest
     * @return the free flow
     */
    protected abstract double freeFlow(double head);

    /**
     * Over an ungated crest the free weir flow, reduced when the tailwater stands above the crest;
     * through gates the sum of the gates' flows.
     */
    @Override
    public double getFlow(double stage) {
        double crest = si(crestElevation);
        if (!gates.isEmpty()) {
            double tail = hasTailwater() ? getTailwater() : crest;
            double flow = 0.0;
            for (Gate gate : gates) {
                flow += gate.getFlow(stage, tail, crest);
            }
            return flow;
        }
        double head = stage - crest;
        double flow = freeFlow(head);
        return hasTailwater() ? submerged(flow, head, getTailwater() - crest) : flow;
    }

    @Override
    public void updateAt(LocalDateTime time) {
        for (Gate gate : gates) {
            gate.updateAt(time);
        }
    }

    @Override
    public void reset() {
        for (Gate gate : gates) {
            gate.reset();
        }
    }

    /**
     * Reads the spillway's records, then its gates: each "Gate" line starts a gate's records.
     */
    @Override
    public void readProperties(List<ParameterLine> lines) {
        super.readProperties(lines);
        for (int i = 0; i < lines.size(); i++) {
            ParameterLine line = lines.get(i);
            if (!line.done && "Gate".equalsIgnoreCase(line.key)) {
                line.done = true;
                setGateMethod(GateMethod.fromName(line.value), gates.size() + 1);
                gates.get(gates.size() - 1).readProperties(lines.subList(i + 1, lines.size()));
            }
        }
    }

    @Override
    public void writeSummary(PrintWriter pw) {
        super.writeSummary(pw);
        for (Gate gate : gates) {
            pw.println("     Gate: " + gate.getGateMethod());
            gate.writeSummary(pw);
            pw.println("     End Gate:");
        }
    }

    @Override
    public void dispose() {
        for (Gate gate : gates) {
            gate.dispose();
        }
        super.dispose();
    }
}
