package hms.model.basin.hydraulics;

import hms.ParameterValue;
import hms.model.basin.BasinElement;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.List;

/**
 * An outlet closed by a gate on its sill: its flow is the gate's flow at its control's opening.
 */
public class GatedConduit extends Conduit implements ControlledLinkHolder, LinkWrapper {

    private final ParameterValue sillElevation;
    private Gate gate;

    /**
     * @param owner the reservoir that owns the outlet
     */
    public GatedConduit(BasinElement owner) {
        super(owner);
        sillElevation = addElevation("SillElevation");
        setGate(Gate.create(GateMethod.DEFAULT, owner));
    }

    @Override
    public ControlStructureMethod getType() {
        return ControlStructureMethod.GATED_OUTLET;
    }

    /** @return the gate */
    public Gate getGate() {
        return gate;
    }

    /**
     * @param value the gate; it replaces the one the outlet had
     */
    public void setGate(Gate value) {
        if (gate != null && gate != value) {
            gate.dispose();
        }
        gate = value;
        gate.setStructure(this);
    }

    @Override
    public Gate getWrapper() {
        return gate;
    }

    @Override
    public Gate getHolder() {
        return gate;
    }

    @Override
    double getSill() {
        return si(sillElevation);
    }

    @Override
    public double getFlow(double stage) {
        double sill = getSill();
        return gate.getFlow(stage, hasTailwater() ? getTailwater() : sill, sill);
    }

    @Override
    public void updateAt(LocalDateTime time) {
        gate.updateAt(time);
    }

    @Override
    public void reset() {
        gate.reset();
    }

    /**
     * Reads the outlet's records; a "Gate" line starts its gate's records.
     */
    @Override
    public void readProperties(List<ParameterLine> lines) {
        super.readProperties(lines);
        for (int i = 0; i < lines.size(); i++) {
            ParameterLine line = lines.get(i);
            if (!line.done && "Gate".equalsIgnoreCase(line.key)) {
                line.done = true;
                setGate(Gate.create(GateMethod.fromName(line.value), getOwner()));
                gate.readProperties(lines.subList(i + 1, lines.size()));
                break;
            }
        }
    }

    @Override
    public void writeSummary(PrintWriter pw) {
        super.writeSummary(pw);
        pw.println("     Gate: " + gate.getGateMethod());
        gate.writeSummary(pw);
        pw.println("     End Gate:");
    }

    @Override
    public void dispose() {
        gate.dispose();
        super.dispose();
    }
}
