package hms.model.basin.transform;

import hms.UnitDimension;
import hms.ParameterValue;

/**
 * An overland flow plane of a kinematic wave transform. Flow per unit width is
 * q = (√S / n) h^(5/3) for the water depth h; the depth obeys ∂h/∂t + ∂q/∂x = excess rate, solved
 * by an explicit upwind scheme over the plane's steps.
 */
public class KinematicPlane {

    /** The length, in the model's units: metres or feet. */
    private final ParameterValue length = new ParameterValue(0.0, Double.MAX_VALUE, -1, UnitDimension.LENGTH_MEDIUM, "M", "FT");
    private final ParameterValue slope = new ParameterValue();
    private final ParameterValue manningsN = new ParameterValue();
    private final ParameterValue percentArea = new ParameterValue();
    private final ParameterValue numberOfSteps = new ParameterValue();
    private double[] depths = new double[0];

    /** @return the length of the plane, in metres */
    public ParameterValue getLength() { return length; }
    /** @return the slope of the plane */
    public ParameterValue getSlope() { return slope; }
    /** @return Manning's n of the plane */
    public ParameterValue getManningsN() { return manningsN; }
    /** @return the share of the subbasin the plane covers, in percent */
    public ParameterValue getPercentArea() { return percentArea; }
    /** @return the number of spatial steps of the plane's computation */
    public ParameterValue getNumberOfSteps() { return numberOfSteps; }

    /**
     * @return true when the plane's length, slope, roughness and area are given
     */
    boolean isDefined() {
        return length.isDefined() && slope.isDefined() && manningsN.isDefined() && percentArea.isDefined()
                && percentArea.value() > 0.0;
    }

    /** Empties the plane at the start of a compute. */
    void reset() {
        int n = numberOfSteps.isDefined() && numberOfSteps.intValue() > 0 ? numberOfSteps.intValue() : 10;
        depths = new double[n];
    }

    /**
     * Computes a step of the plane.
     *
     * @param seconds the length of the step
     * @param excessRate the excess rate, in metres per second
     * @return the mean outflow per unit width at the end of the plane over the step, in square
     *         metres per second: what leaves the plane in the step, so that no water is gained
     *         or lost
     */
    double route(double seconds, double excessRate) {
        double dx = length.getSiValue().value() / depths.length;
        double alpha = Math.sqrt(slope.value()) / manningsN.value();
        double t = 0.0;
        double outflow = 0.0;
        while (t < seconds) {
            double hMax = 0.0;
            for (double h : depths) {
                hMax = Math.max(hMax, h);
            }
            // The wave speed (5/3) α h^(2/3) limits the sub-step to a Courant number of one half.
            double speed = 5.0 / 3.0 * alpha * Math.pow(Math.max(hMax, 1e-6), 2.0 / 3.0);
            double dt = Math.min(seconds - t, 0.5 * dx / speed);
            double upstream = 0.0;
            for (int i = 0; i < depths.length; i++) {
                double q = flow(alpha, depths[i]);
                depths[i] = Math.max(0.0, depths[i] + dt * (excessRate - (q - upstream) / dx));
                upstream = q;
            }
            outflow += upstream * dt;
            t += dt;
        }
        return outflow / seconds;
    }

    private static double flow(double alpha, double depth) {
        return alpha * Math.pow(depth, 5.0 / 3.0);
    }
}
