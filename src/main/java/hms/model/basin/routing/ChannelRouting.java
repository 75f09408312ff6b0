package hms.model.basin.routing;

import hms.UnitDimension;
import hms.ParameterValue;
import hms.model.TimeStep;
import hms.model.basin.ReachElement;
import hms.model.data.grid.DataType;
import hms.util.ParameterLine;

import java.io.PrintWriter;

/**
 * Base of the routing methods that route through a prismatic channel: its length, bed slope,
 * Manning's n and cross section. The flow at a depth is Manning's normal flow,
 * Q = A R^(2/3) S^(1/2) / n in SI units; the depth of a flow is found by bisection on that.
 * An eight-point cross section comes from a distance-elevation table, its depth measured from its
 * lowest point; above its end points the section rises in vertical walls.
 */
public abstract class ChannelRouting extends RoutingMethod {

    /** Depths are refined until the bracket is this narrow, in m. */
    private static final double DEPTH_TOLERANCE = 1.0e-6;

    private ChannelShape shape = ChannelShape.TRAPEZOID;
    private String crossSectionName = "";
    private double[] stations;
    private double[] elevations;
    /** The most bisections of a depth search. */
    protected int depthIterations = 100;

    /**
     * @param reach the reach that routes through the method
     * @param hasInitialCondition true when the method starts from an initial outflow
     */
    protected ChannelRouting(ReachElement reach, boolean hasInitialCondition) {
        super(reach, hasInitialCondition);
        addParameter(RoutingParameter.LENGTH);
        addParameter(RoutingParameter.SLOPE);
        addParameter(RoutingParameter.MANNINGS_N);
        addParameter(RoutingParameter.WIDTH);
        addParameter(RoutingParameter.SIDE_SLOPE);
    }

    /** @return the shape of the cross section */
    public ChannelShape getShape() {
        return shape;
    }

    /**
     * Sets the shape of the cross section and tells the listeners.
     *
     * @param shape the shape
     */
    public void setShape(ChannelShape shape) {
        if (this.shape != shape) {
            this.shape = shape;
            notifyChanged("Shape");
            for (RoutingComponentAdapter listener : getListeners()) {
                if (listener instanceof ChannelRoutingAdapter adapter) {
                    adapter.onShapeChanged(shape);
                }
            }
        }
    }

    /** @return the name of the distance-elevation table of an eight-point cross section, empty for none */
    public String getCrossSectionName() {
        return crossSectionName;
    }

    /**
     * Sets the distance-elevation table of an eight-point cross section and tells the listeners.
     *
     * @param name the table's name, empty for none
     */
    public void setCrossSectionName(String name) {
        if (!crossSectionName.equals(name)) {
            crossSectionName = name;
            notifyChanged("CrossSection");
        }
    }

    @Override
    public void setInitialCondition(InitialConditionType type) {
        InitialConditionType old = getOutflowKind();
        super.setInitialCondition(type);
        if (old != type) {
            for (RoutingComponentAdapter listener : getListeners()) {
                if (listener instanceof ChannelRoutingAdapter adapter) {
                    adapter.onMethodChanged(type);
                }
            }
        }
    }

    /**
     * Tells the listeners of a parameter's new value; a channel listener hears of each parameter
     * through its own callback, and of any other through onSave.
     */
    @Override
    protected void notifyChanged(RoutingParameter type) {
        super.notifyChanged(type);
        ParameterValue value = valueOf(type);
        for (RoutingComponentAdapter listener : getListeners()) {
            if (listener instanceof ChannelRoutingAdapter adapter) {
                switch (type) {
                    case LENGTH -> adapter.onStartChanged(value);
                    case SLOPE -> adapter.onStopChanged(value);
                    case MANNINGS_N -> adapter.onPauseChanged(value);
                    case WIDTH -> adapter.onResumeChanged(value);
                    case SIDE_SLOPE -> adapter.onReset(value);
                    case INITIAL_OUTFLOW -> adapter.onRestart(value);
                    case INDEX_FLOW -> adapter.onEnable(value);
                    case INDEX_CELERITY -> adapter.onDisable(value);
                    case INVERT -> adapter.onClose(value);
                    case SUBREACHES -> adapter.onOpen(value);
                    default -> adapter.onSave(value);
                }
            }
        }
    }

    /** Width applies to all shapes but the triangle and the eight-point section; side slope to the trapezoid and triangle. */
    @Override
    protected boolean isRequired(RoutingParameter type) {
        return switch (type) {
            case WIDTH -> shape != ChannelShape.TRIANGULAR && shape != ChannelShape.EIGHT_POINT;
            case SIDE_SLOPE -> shape == ChannelShape.TRAPEZOID || shape == ChannelShape.TRIANGULAR;
            case INVERT -> false;
            default -> true;
        };
    }

    @Override
    protected boolean readRecord(ParameterLine line) {
        if (line.key.equalsIgnoreCase("Shape")) {
            shape = ChannelShape.fromName(line.value);
        } else if (line.key.equalsIgnoreCase("CrossSection")) {
            crossSectionName = line.value;
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void writeOtherRecords(PrintWriter writer) {
        writer.println("     Shape: " + shape);
        if (shape == ChannelShape.EIGHT_POINT) {
            writer.println("     Cross Section: " + crossSectionName);
        }
    }

    @Override
    public int validate() {
        int errors = super.validate();
        if (shape == ChannelShape.EIGHT_POINT && loadCrossSection() == null) {
            errors++;
        }
        return errors;
    }

    private double[][] loadCrossSection() {
        return loadTable(crossSectionName, DataType.DISTANCE_ELEVATION_TABLE, UnitDimension.LENGTH_MEDIUM,
                UnitDimension.LENGTH_MEDIUM);
    }

    @Override
    protected void start(TimeStep first, double inflow, double outflow) {
        if (shape == ChannelShape.EIGHT_POINT) {
            double[][] section = loadCrossSection();
            if (section == null) {
                throw new IllegalStateException("no cross section for reach " + getReachName());
            }
            stations = section[0];
            elevations = section[1];
        }
    }

    /** @return the length of the channel, in m */
    public double getLength() {
        return value(RoutingParameter.LENGTH, 0.0);
    }

    /** @return the bed slope */
    public double getSlope() {
        return value(RoutingParameter.SLOPE, 0.0);
    }

    /** @return Manning's roughness of the channel */
    public double getRoughness() {
        return value(RoutingParameter.MANNINGS_N, 0.0);
    }

    // ---------------------------------------------------------------- cross section

    /**
     * @param depth the flow depth, in m
     * @return the flow area and the wetted perimeter, in m2 and m
     */
    double[] section(double depth) {
        double w = value(RoutingParameter.WIDTH, 0.0);
        double z = value(RoutingParameter.SIDE_SLOPE, 0.0);
        double y = Math.max(0.0, depth);
        double side = Math.sqrt(1.0 + z * z);
        return switch (shape) {
            case RECTANGULAR -> new double[] { w * y, w + 2.0 * y };
            case DEEP -> new double[] { w * y, w };
            case TRIANGULAR -> new double[] { z * y * y, 2.0 * y * side };
            case TRAPEZOID -> new double[] { (w + z * y) * y, w + 2.0 * y * side };
            case CIRCULAR -> circle(w, y);
            case EIGHT_POINT -> polyline(y);
        };
    }

    /** A full conduit keeps its full area and perimeter at any greater depth. */
    private static double[] circle(double diameter, double depth) {
        double y = Math.min(depth, diameter);
        double theta = 2.0 * Math.acos(1.0 - 2.0 * y / diameter);
        return new double[] { diameter * diameter / 8.0 * (theta - Math.sin(theta)), diameter * theta / 2.0 };
    }

    /** Clips each segment of the section at the water surface; vertical walls close its ends. */
    private double[] polyline(double depth) {
        double bottom = Double.MAX_VALUE;
        for (double e : elevations) {
            bottom = Math.min(bottom, e);
        }
        double surface = bottom + depth;
        int n = stations.length;
        double area = 0.0;
        double perimeter = Math.max(0.0, surface - elevations[0]) + Math.max(0.0, surface - elevations[n - 1]);
        for (int i = 1; i < n; i++) {
            double x0 = stations[i - 1];
            double x1 = stations[i];
            double d0 = surface - elevations[i - 1];
            double d1 = surface - elevations[i];
            if (d0 <= 0.0 && d1 <= 0.0) {
                continue;
            }
            if (d0 < 0.0 || d1 < 0.0) {
                // Only the wet part of the segment counts: it ends where the surface crosses it.
                double fraction = Math.max(d0, d1) / (Math.abs(d0) + Math.abs(d1));
                double dx = (x1 - x0) * fraction;
                double dmax = Math.max(d0, d1);
                area += 0.5 * dmax * dx;
                perimeter += Math.hypot(dx, dmax);
            } else {
                area += 0.5 * (d0 + d1) * (x1 - x0);
                perimeter += Math.hypot(x1 - x0, d1 - d0);
            }
        }
        return new double[] { area, perimeter };
    }

    /**
     * @param depth the flow depth, in m
     * @return the normal flow at that depth, in m3/s
     */
    double flowAt(double depth) {
        double[] ap = section(depth);
        double n = value(RoutingParameter.MANNINGS_N, 0.0);
        if (ap[0] <= 0.0 || ap[1] <= 0.0 || n <= 0.0) {
            return 0.0;
        }
        return ap[0] * Math.pow(ap[0] / ap[1], 2.0 / 3.0) * Math.sqrt(getSlope()) / n;
    }

    /**
     * @param depth the flow depth, in m
     * @return the flow area at that depth, in m2
     */
    double areaAt(double depth) {
        return section(depth)[0];
    }

    /**
     * The depth of a normal flow. A circular conduit flows at most full.
     *
     * @param flow the flow, in m3/s
     * @return its normal depth, in m
     */
    public double getDepth(double flow) {
        if (flow <= 0.0) {
            return 0.0;
        }
        double high = 1.0;
        double limit = shape == ChannelShape.CIRCULAR ? value(RoutingParameter.WIDTH, 0.0) : 1.0e4;
        while (flowAt(high) < flow && high < limit) {
            high = Math.min(2.0 * high, limit);
        }
        double low = 0.0;
        for (int i = 0; i < depthIterations && high - low > DEPTH_TOLERANCE; i++) {
            double mid = 0.5 * (low + high);
            if (flowAt(mid) < flow) {
                low = mid;
            } else {
                high = mid;
            }
        }
        return 0.5 * (low + high);
    }

    /**
     * @param flow a flow, in m3/s
     * @return the area of the channel's bed the flow wets at its normal depth, in m2: the wetted
     *         perimeter over the length of the reach
     */
    public double wettedArea(double flow) {
        return section(getDepth(flow))[1] * getLength();
    }

    /**
     * @param depth a flow depth, in m
     * @return the normal flow at that depth, in m3/s
     */
    public double computeFromDepth(double depth) {
        return flowAt(depth);
    }

    /**
     * @param depth the flow depth, in m
     * @return the width of the water surface, in m, from the change of area with depth
     */
    double topWidth(double depth) {
        double h = Math.max(1.0e-4, depth * 1.0e-3);
        double low = Math.max(0.0, depth - h);
        return (areaAt(depth + h) - areaAt(low)) / (depth + h - low);
    }

    /**
     * @param depth the flow depth, in m
     * @return the kinematic wave celerity dQ/dA at that depth, in m/s
     */
    double celerity(double depth) {
        double h = Math.max(1.0e-4, depth * 1.0e-3);
        double low = Math.max(0.0, depth - h);
        double da = areaAt(depth + h) - areaAt(low);
        return da <= 0.0 ? 0.0 : (flowAt(depth + h) - flowAt(low)) / da;
    }
}
