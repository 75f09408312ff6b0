package hms.model.basin.hydraulics;

import java.time.LocalDateTime;

/**
 * The way a rule-controlled gate passes water: the structure the gate stands in and the most the
 * gate can pass.
 */
public class LinkRoute {

    private final ControlledLink link;

    /**
     * @param link the gate's control
     */
    public LinkRoute(ControlledLink link) {
        this.link = link;
    }

    /**
     * @return the spillway or outlet the gate stands in
     */
    public HydraulicLink getOwner() {
        return link.getGate().getStructure();
    }

    /**
     * The most the gate can pass: its flow at its maximum opening.
     *
     * @param stage the pool elevation
     * @param time the time
     * @return the flow
     */
    public double getFlow(double stage, LocalDateTime time) {
        return link.getGate().flowAt(stage, GateControl.meters(link.getMaximumGateOpening()));
    }
}
