package hms.model.basin.erosion;

import hms.MessagePoster;
import hms.model.basin.sediment.TransportProperties;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * A reach's sediment transport method. This base is the method NONE, which transports nothing;
 * the transport capacity and cohesive methods extend it.
 */
public class SedimentTransport {

    private final ElementSedimentSettings component;

    /**
     * @param component the sediment settings the method belongs to
     */
    public SedimentTransport(ElementSedimentSettings component) {
        this.component = component;
    }

    /** @return the sediment settings the method belongs to */
    public ElementSedimentSettings getComponent() {
        return component;
    }

    /** @return the kind of method */
    public SedimentTransportMethod getTransportMethod() {
        return SedimentTransportMethod.NONE;
    }

    /** @return the kind of method; see getTransportMethod */
    public SedimentTransportMethod getMethod() {
        return getTransportMethod();
    }

    /**
     * @param precision the precision of the method's values
     */
    public void setTimeStep(int precision) {
    }

    /**
     * Checks the method's parameters.
     *
     * @param poster where the errors go
     * @return the number of errors
     */
    public int addTotals(MessagePoster poster) {
        return 0;
    }

    /**
     * Writes the method, as the basin file keeps it; a method with parameters writes them after.
     *
     * @param writer the basin file
     */
    public void print(PrintWriter writer) {
        writer.println("     Transport Potential: " + getTransportMethod());
    }

    /**
     * Reads the method's parameters from their lines.
     *
     * @param lines the lines; those read are marked done
     */
    public void assignSizeClasses(List<ParameterLine> lines) {
    }

    /**
     * The load of a grain class the flow can carry through a step.
     *
     * @param settings the reach's sediment settings
     * @param element the grain class, carrying the step's flow
     * @param flow the class's load arriving in the step, tonnes
     * @param timeInterval the step length, s
     * @return the load, tonnes; NONE carries nothing
     */
    public double computeTransport(ReachSedimentSettings settings, GrainSizeClass element, double flow, double timeInterval) {
        return 0.0;
    }

    /**
     * Yang's critical unit stream power of the bed's median grain, VcS. The critical velocity
     * follows Vc/ω = 2.5/(log(u*·d/ν) - 0.06) + 0.66 for a grain Reynolds number u*·d/ν between 1.2
     * and 70, and Vc/ω = 2.05 otherwise; ω is the grain's fall velocity and u* = √(g·h·S) the shear
     * velocity of the settings' present depth.
     *
     * @param settings the reach's sediment settings
     * @return the critical unit stream power, m/s
     */
    public double computeCriticalStress(ReachSedimentSettings settings) {
        TransportProperties properties = settings.getProperties();
        double d = properties.getD50() / 1000.0;
        double nu = properties.getViscosity();
        double slope = properties.getRatio();
        double fall = ComponentType.RUBEY.fallVelocityIn(d, nu, properties.getDensity());
        double shearVelocity = Math.sqrt(SedimentEquations.GRAVITY * settings.getDepth() * slope);
        double reynolds = shearVelocity * d / nu;
        double ratio = reynolds > 1.2 && reynolds < 70.0 ? 2.5 / (Math.log10(reynolds) - 0.06) + 0.66 : 2.05;
        return ratio * fall * slope;
    }
}
