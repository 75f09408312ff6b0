package hms.model.basin.hydraulics;

import hms.UnitDimension;
import hms.ParameterValue;
import hms.model.basin.BasinElement;

/**
 * A breach that starts as a pipe through the dam at the initial piping elevation. The pipe is a
 * square opening whose side grows with the breach to the bottom width; it passes orifice flow,
 * Q = Cp A sqrt(2 g H) with H the pool over the pipe's center. Once the pipe's top reaches the
 * dam's top the dam above it collapses and the breach flows as an open breach.
 */
public class PipingDamBreach extends DamBreach {

    private final ParameterValue pipingCoefficient;
    private final ParameterValue initialPipingElevation;

    /**
     * @param owner the reservoir that owns the dam
     */
    public PipingDamBreach(BasinElement owner) {
        super(owner);
        pipingCoefficient = addValue("PipingCoefficient", 0.0, 10.0, UnitDimension.NON_DIMENSIONAL, "", "");
        initialPipingElevation = addValue("InitialPipingElevation", -500.0, 10000.0, UnitDimension.LENGTH_MEDIUM, "M", "FT");
    }

    @Override
    public ControlStructureMethod getType() {
        return ControlStructureMethod.PIPING_BREACH;
    }

    @Override
    public double getFlow(double stage) {
        double p = getBreachFraction();
        if (p <= 0.0) {
            return 0.0;
        }
        double side = p * si(getBottomWidth());
        double center = si(initialPipingElevation);
        if (center + side / 2.0 < si(getTopElevation())) {
            double downstream = hasTailwater() ? Math.max(center, getTailwater()) : center;
            return orificeFlow(si(pipingCoefficient), side * side, stage - downstream);
        }
        double top = si(getTopElevation());
        return trapezoid(stage, top - p * (top - si(getBottomElevation())), side);
    }

    /** @return the piping coefficient */
    public ParameterValue getPipingCoefficient() {
        return pipingCoefficient;
    }

    /** @return the elevation the pipe starts at */
    public ParameterValue getInitialPipingElevation() {
        return initialPipingElevation;
    }
}
