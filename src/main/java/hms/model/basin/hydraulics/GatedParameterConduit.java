package hms.model.basin.hydraulics;

import hms.ParameterValue;
import hms.model.basin.BasinElement;

/**
 * An orifice outlet closed by a gate: the flow is the lesser of the gate's flow at its opening
 * and the orifice's flow, C A sqrt(2 g H) with H over the opening's center.
 */
public class GatedParameterConduit extends GatedConduit {

    private final ParameterValue area;
    private final ParameterValue coefficient;

    /**
     * @param owner the reservoir that owns the outlet
     */
    public GatedParameterConduit(BasinElement owner) {
        super(owner);
        area = addArea("Area");
        coefficient = addCoefficient("Coefficient");
    }

    @Override
    public ControlStructureMethod getType() {
        return ControlStructureMethod.GATED_ORIFICE_OUTLET;
    }

    @Override
    public double getFlow(double stage) {
        double orifice = orificeAt(stage, getSill(), squareMeters(area), si(coefficient));
        return Math.min(orifice, super.getFlow(stage));
    }
}
