package hms.model.basin.erosion;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessagePoster;
import hms.model.basin.sediment.TransportProperties;
import hms.util.ParameterLine;

import java.util.List;

/**
 * The transport capacity functions that take no parameters of their own: Engelund and Hansen's,
 * Meyer-Peter and Mueller's and Ackers and White's. Each grain class moves at the capacity of its
 * median diameter in the step's flow, taken as wide and uniform over the bed width. Toffaleti's
 * function is not available, and validation reports it.
 */
public class CapacityTransport extends TransportBase {

    /** Acceleration of gravity, m/s². */
    private static final double G = SedimentEquations.GRAVITY;
    /** Density of water, kg/m³. */
    private static final double WATER_DENSITY = 1000.0;

    private final SedimentTransportMethod method;

    /**
     * @param component the sediment settings the method belongs to
     * @param method the capacity function
     */
    public CapacityTransport(ElementSedimentSettings component, SedimentTransportMethod method) {
        super(component);
        this.method = method;
    }

    @Override
    public SedimentTransportMethod getType() {
        return method;
    }

    @Override
    public void setIndex(int unitSystem) {
    }

    @Override
    public void readLines(List<ParameterLine> lines) {
    }

    /**
     * The fall velocity method must be chosen, and the function must be one that computes.
     */
    @Override
    public int validate(MessagePoster poster) {
        int errors = 0;
        Object[] args = {method.getName()};
        if (getComponent().getComponentType() == ComponentType.UNSPECIFIED) {
            poster.postMessage(43730, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        }
        if (method == SedimentTransportMethod.TOFFALETI) {
            poster.postMessage(43731, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        }
        return errors;
    }

    /**
     * The load of the class the flow carries through the step, tonnes.
     */
    @Override
    public double computeErosion(ReachSedimentSettings settings, GrainSizeClass element, double eroded, double deltaT) {
        TransportProperties properties = settings.getProperties();
        double q = element.getDischarge();
        double depth = element.getDepth() > 0.0 ? element.getDepth() : settings.getFlowAt(q);
        double d = element.getGrainSize(50.0) / 1000.0;
        double rate = unitRate(q, depth, properties.getRatio(), d, properties.getDensity(),
                properties.getViscosity());
        return rate * settings.getWidth(depth) * deltaT / 1000.0;
    }

    /**
     * The mass rate of transport per metre of width.
     *
     * @param q the discharge per metre of width, m²/s
     * @param depth the flow depth h, m
     * @param slope the energy slope S
     * @param d the grain diameter D, m
     * @param s the grains' specific gravity
     * @param nu the water's kinematic viscosity, m²/s
     * @return the rate, kg/s per m
     */
    double unitRate(double q, double depth, double slope, double d, double s, double nu) {
        if (q <= 0.0 || depth <= 0.0 || slope <= 0.0 || d <= 0.0) {
            return 0.0;
        }
        double velocity = q / depth;
        double shearVelocity = Math.sqrt(G * depth * slope);
        double theta = depth * slope / ((s - 1.0) * d);
        double einstein = Math.sqrt((s - 1.0) * G * d * d * d);
        double volume = switch (method) {
            // φ = 0.1·θ^2.5/f with the friction factor f = 2·g·h·S/V².
            case ENGELUND_HANSEN -> 0.1 * Math.pow(theta, 2.5) * velocity * velocity / (2.0 * G * depth * slope)
                    * einstein;
            // φ = 8·(θ - 0.047)^1.5 above the critical Shields stress.
            case MEYER_PETER_MUELLER -> theta > 0.047 ? 8.0 * Math.pow(theta - 0.047, 1.5) * einstein : 0.0;
            case ACKERS_WHITE -> ackersWhite(q, depth, velocity, shearVelocity, d, s, nu) / (s * WATER_DENSITY);
            default -> 0.0;
        };
        return volume * s * WATER_DENSITY;
    }

    /**
     * Ackers and White's load: with the dimensionless grain size Dgr = D·(g(s - 1)/ν²)^(1/3), the
     * mobility Fgr = u*^n/√(gD(s - 1))·(V/(√32·log(10h/D)))^(1 - n) and the transport parameter
     * Ggr = C·(Fgr/A - 1)^m, the concentration by weight is X = Ggr·s·D/(h·(u* / V)^n). Below
     * Dgr = 60, n = 1 - 0.56·log Dgr, A = 0.23/√Dgr + 0.14, m = 9.66/Dgr + 1.34 and
     * log C = 2.86·log Dgr - (log Dgr)² - 3.53; above it n = 0, A = 0.17, m = 1.5 and C = 0.025.
     *
     * @return the mass rate per metre of width, kg/s per m
     */
    private static double ackersWhite(double q, double depth, double velocity, double shearVelocity, double d,
            double s, double nu) {
        double dgr = d * Math.cbrt(G * (s - 1.0) / (nu * nu));
        double n;
        double a;
        double m;
        double c;
        if (dgr < 60.0) {
            double logD = Math.log10(dgr);
            n = 1.0 - 0.56 * logD;
            a = 0.23 / Math.sqrt(dgr) + 0.14;
            m = 9.66 / dgr + 1.34;
            c = Math.pow(10.0, 2.86 * logD - logD * logD - 3.53);
        } else {
            n = 0.0;
            a = 0.17;
            m = 1.5;
            c = 0.025;
        }
        double fgr = Math.pow(shearVelocity, n) / Math.sqrt(G * d * (s - 1.0))
                * Math.pow(velocity / (Math.sqrt(32.0) * Math.log10(10.0 * depth / d)), 1.0 - n);
        if (fgr <= a) {
            return 0.0;
        }
        double ggr = c * Math.pow(fgr / a - 1.0, m);
        double concentration = ggr * s * d / (depth * Math.pow(shearVelocity / velocity, n));
        return concentration * WATER_DENSITY * q;
    }
}
