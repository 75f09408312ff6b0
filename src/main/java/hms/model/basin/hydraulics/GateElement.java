package hms.model.basin.hydraulics;

import hms.model.basin.BasinElement;

/**
 * A sluice gate: in free flow Q = Cg b a sqrt(2 g H), and with the tailwater above the opening
 * the submerged orifice flow Q = Co b a sqrt(2 g (H - T)), for a gate of width b open a over the
 * sill, the pool's head H and the tailwater's depth T over the sill.
 */
public class GateElement extends Gate {

    /**
     * @param owner the element that owns the gate's structure
     */
    public GateElement(BasinElement owner) {
        super(owner);
    }

    @Override
    public GateMethod getGateMethod() {
        return GateMethod.SLUICE;
    }

    @Override
    protected double gateFlow(double head, double tail, double opening, double b) {
        if (tail > opening) {
            return HydraulicLink.orificeFlow(HydraulicLink.si(orificeCoefficient), b * opening, head - tail);
        }
        return HydraulicLink.orificeFlow(HydraulicLink.si(gateCoefficient), b * opening, head);
    }
}
