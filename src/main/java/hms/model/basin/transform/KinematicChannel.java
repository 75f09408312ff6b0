package hms.model.basin.transform;

import hms.UnitDimension;
import hms.ParameterValue;
import hms.model.basin.routing.ChannelShape;

/**
 * A channel of a kinematic wave transform, collecting the flow of the planes or of the channel
 * above it along its length. Its flow is Manning's Q = (1/n) A R^(2/3) √S for the cross-section
 * area A, and the area obeys ∂A/∂t + ∂Q/∂x = lateral inflow, solved by an explicit upwind scheme
 * over the channel's increments. Trapezoid, rectangle and triangle sections are computed;
 * other shapes are taken as rectangles of the channel's width.
 */
public class KinematicChannel {

    /** The length and the bottom width, in the model's units: metres or feet. */
    private final ParameterValue length = new ParameterValue(0.0, Double.MAX_VALUE, -1, UnitDimension.LENGTH_MEDIUM, "M", "FT");
    private final ParameterValue slope = new ParameterValue();
    private final ParameterValue manningsN = new ParameterValue();
    private final ParameterValue width = new ParameterValue(0.0, Double.MAX_VALUE, -1, UnitDimension.LENGTH_MEDIUM, "M", "FT");
    private final ParameterValue sideSlope = new ParameterValue();
    private final ParameterValue contributingArea = new ParameterValue();
    private final ParameterValue numberOfIncrements = new ParameterValue();
    private ChannelShape shape;
    private double[] areas = new double[0];

    /** @return the length of the channel, in metres */
    public ParameterValue getLength() { return length; }
    /** @return the slope of the channel */
    public ParameterValue getSlope() { return slope; }
    /** @return Manning's n of the channel */
    public ParameterValue getManningsN() { return manningsN; }
    /** @return the bottom width of the channel, in metres */
    public ParameterValue getWidth() { return width; }
    /** @return the side slope, horizontal over vertical */
    public ParameterValue getSideSlope() { return sideSlope; }
    /** @return the area draining to the channel */
    public ParameterValue getContributingArea() { return contributingArea; }
    /** @return the number of increments of the channel's computation */
    public ParameterValue getNumberOfIncrements() { return numberOfIncrements; }
    /** @return the shape of the cross section, or null */
    public ChannelShape getShape() { return shape; }
    /** @param value the shape of the cross section */
    void setShape(ChannelShape value) { shape = value; }

    /** @return true when the channel's length, slope and roughness are given */
    boolean isDefined() {
        return length.isDefined() && slope.isDefined() && manningsN.isDefined();
    }

    /** Empties the channel at the start of a compute. */
    void reset() {
        int n = numberOfIncrements.isDefined() && numberOfIncrements.intValue() > 0 ? numberOfIncrements.intValue() : 10;
        areas = new double[n];
    }

    /**
     * Computes a step of the channel.
     *
     * @param seconds the length of the step
     * @param inflow the mean flow entering along the channel over the step, in cubic metres per
     *        second
     * @return the mean outflow at the end of the channel over the step, in cubic metres per
     *         second: what leaves the channel in the step, so that no water is gained or lost
     */
    double route(double seconds, double inflow) {
        double channelLength = length.getSiValue().value();
        double dx = channelLength / areas.length;
        double lateral = inflow / channelLength;
        double t = 0.0;
        double outflow = 0.0;
        while (t < seconds) {
            double aMax = 0.0;
            for (double a : areas) {
                aMax = Math.max(aMax, a);
            }
            // The wave speed dQ/dA, by a small difference, limits the sub-step to a Courant number
            // of one half.
            double a0 = Math.max(aMax, 1e-4);
            double speed = Math.max(1e-3, (flow(a0 * 1.01) - flow(a0)) / (a0 * 0.01));
            double dt = Math.min(seconds - t, 0.5 * dx / speed);
            double upstream = 0.0;
            for (int i = 0; i < areas.length; i++) {
                double q = flow(areas[i]);
                areas[i] = Math.max(0.0, areas[i] + dt * (lateral - (q - upstream) / dx));
                upstream = q;
            }
            outflow += upstream * dt;
            t += dt;
        }
        return outflow / seconds;
    }

    /**
     * @param area a cross-section area, in square metres
     * @return Manning's flow for that area, in cubic metres per second
     */
    private double flow(double area) {
        if (area <= 0.0) {
            return 0.0;
        }
        double b = width.isDefined() ? width.getSiValue().value() : 0.0;
        double z = shape == ChannelShape.TRAPEZOID || shape == ChannelShape.TRIANGULAR
                ? (sideSlope.isDefined() ? sideSlope.value() : 0.0) : 0.0;
        if (shape == ChannelShape.TRIANGULAR) {
            b = 0.0;
        }
        // Depth of the section from its area: A = b y + z y².
        double y = z > 0.0 ? (-b + Math.sqrt(b * b + 4.0 * z * area)) / (2.0 * z) : area / Math.max(b, 1e-6);
        double perimeter = b + 2.0 * y * Math.sqrt(1.0 + z * z);
        double radius = area / perimeter;
        return area * Math.pow(radius, 2.0 / 3.0) * Math.sqrt(slope.value()) / manningsN.value();
    }
}
