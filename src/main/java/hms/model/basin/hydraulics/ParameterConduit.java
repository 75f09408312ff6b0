package hms.model.basin.hydraulics;

import hms.ParameterValue;
import hms.model.basin.BasinElement;

/**
 * An orifice outlet: Q = C A sqrt(2 g H), with H the pool's head over the opening's center, or over
 * the tailwater when that stands higher.
 */
public class ParameterConduit extends Conduit {

    private final ParameterValue centerElevation;
    private final ParameterValue area;
    private final ParameterValue coefficient;

    /**
     * @param owner the reservoir that owns the outlet
     */
    public ParameterConduit(BasinElement owner) {
        super(owner);
        centerElevation = addElevation("CenterElevation");
        area = addArea("Area");
        coefficient = addCoefficient("Coefficient");
    }

    @Override
    public ControlStructureMethod getType() {
        return ControlStructureMethod.ORIFICE_OUTLET;
    }

    @Override
    public double getFlow(double stage) {
        return orificeAt(stage, si(centerElevation), squareMeters(area), si(coefficient));
    }

    @Override
    double getSill() {
        return si(centerElevation);
    }
}
