package hms.model.basin.hydraulics;

import hms.UnitDimension;
import hms.ParameterValue;
import hms.model.basin.BasinElement;

import java.io.PrintWriter;

/**
 * A culvert outlet, circular or box-shaped. Under inlet control the inlet passes the lesser of weir
 * flow at critical depth, Q = (2/3)^1.5 sqrt(g) B HW^1.5, and orifice flow at its center,
 * Q = A sqrt(2 g (HW - D/2) / (1 + ke)). Under outlet control the barrel flows full:
 * Q = A sqrt(2 g H / (1 + ke + kx + 2 g n^2 L / R^(4/3))), with H the pool over the tailwater or,
 * when that stands lower, over the outlet's crown. The solution control picks one or the lesser.
 */
public class Culvert extends Conduit {

    /** The shape of the barrel. */
    public enum Shape {
        /** A circular pipe; the rise is its diameter. */
        CIRCULAR("Circular"),
        /** A rectangular box of a rise and a span. */
        BOX("Box");

        private final String internalName;

        Shape(String internalName) {
            this.internalName = internalName;
        }

        @Override
        public String toString() {
            return internalName;
        }
    }

    /** The controls the flow is solved for. */
    public enum SolutionControl {
        /** Inlet control alone. */
        INLET("Inlet Control"),
        /** Outlet control alone. */
        OUTLET("Outlet Control"),
        /** The lesser of inlet and outlet control. */
        BOTH("Inlet and Outlet Control");

        private final String internalName;

        SolutionControl(String internalName) {
            this.internalName = internalName;
        }

        @Override
        public String toString() {
            return internalName;
        }
    }

    private Shape shape = Shape.CIRCULAR;
    private SolutionControl solutionControl = SolutionControl.BOTH;
    private final ParameterValue inletElevation;
    private final ParameterValue outletElevation;
    private final ParameterValue length;
    private final ParameterValue rise;
    private final ParameterValue span;
    private final ParameterValue manningN;
    private final ParameterValue entranceCoefficient;
    private final ParameterValue exitCoefficient;

    /**
     * @param owner the reservoir that owns the outlet
     */
    public Culvert(BasinElement owner) {
        super(owner);
        inletElevation = addElevation("InletElevation");
        outletElevation = addElevation("OutletElevation");
        length = addValue("Length", 0.0, 1.0E5, UnitDimension.LENGTH_MEDIUM, "M", "FT");
        rise = addValue("Rise", 0.0, 1000.0, UnitDimension.LENGTH_MEDIUM, "M", "FT");
        span = addValue("Span", 0.0, 1000.0, UnitDimension.LENGTH_MEDIUM, "M", "FT");
        manningN = addCoefficient("ManningsN");
        entranceCoefficient = addCoefficient("EntranceLossCoefficient");
        exitCoefficient = addCoefficient("ExitLossCoefficient");
    }

    @Override
    public ControlStructureMethod getType() {
        return ControlStructureMethod.CULVERT_OUTLET;
    }

    /** @return the barrel's shape */
    public Shape getShape() {
        return shape;
    }

    /** @return the controls the flow is solved for */
    public SolutionControl getSolutionControl() {
        return solutionControl;
    }

    @Override
    double getSill() {
        return si(inletElevation);
    }

    @Override
    public double getFlow(double stage) {
        double d = si(rise);
        double b = shape == Shape.BOX ? si(span) : d;
        double area = shape == Shape.BOX ? b * d : Math.PI * d * d / 4.0;
        double perimeter = shape == Shape.BOX ? 2.0 * (b + d) : Math.PI * d;
        double ke = si(entranceCoefficient);
        double inlet = Double.MAX_VALUE;
        double outlet = Double.MAX_VALUE;
        if (solutionControl != SolutionControl.OUTLET) {
            double hw = stage - si(inletElevation);
            double weir = hw <= 0.0 ? 0.0 : Math.pow(2.0 / 3.0, 1.5) * Math.sqrt(GRAVITY) * b * Math.pow(hw, 1.5);
            double orifice = hw <= d / 2.0 ? Double.MAX_VALUE
                    : area * Math.sqrt(2.0 * GRAVITY * (hw - d / 2.0) / (1.0 + ke));
            inlet = Math.min(weir, orifice);
        }
        if (solutionControl != SolutionControl.INLET) {
            double crown = si(outletElevation) + d;
            double downstream = hasTailwater() ? Math.max(crown, getTailwater()) : crown;
            double head = stage - downstream;
            double radius = perimeter > 0.0 ? area / perimeter : 0.0;
            double friction = radius > 0.0
                    ? 2.0 * GRAVITY * Math.pow(si(manningN), 2.0) * si(length) / Math.pow(radius, 4.0 / 3.0) : 0.0;
            outlet = head <= 0.0 ? 0.0
                    : area * Math.sqrt(2.0 * GRAVITY * head / (1.0 + ke + si(exitCoefficient) + friction));
        }
        return Math.min(inlet, outlet);
    }

    @Override
    protected boolean readProperty(String key, String value) {
        if (key.equalsIgnoreCase("Shape")) {
            shape = value.toLowerCase().startsWith("box") ? Shape.BOX : Shape.CIRCULAR;
            return true;
        }
        if (key.equalsIgnoreCase("SolutionControl")) {
            String text = value.toLowerCase();
            solutionControl = text.contains("and") ? SolutionControl.BOTH
                    : text.startsWith("inlet") ? SolutionControl.INLET
                    : text.startsWith("outlet") ? SolutionControl.OUTLET : SolutionControl.BOTH;
            return true;
        }
        return false;
    }

    @Override
    public void writeSummary(PrintWriter pw) {
        super.writeSummary(pw);
        pw.println("     Shape: " + shape);
        pw.println("     Solution Control: " + solutionControl);
    }
}
