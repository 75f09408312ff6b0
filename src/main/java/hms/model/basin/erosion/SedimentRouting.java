package hms.model.basin.erosion;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessagePoster;
import hms.model.basin.ReachElement;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.ToDoubleFunction;

/**
 * A reach's method of routing sediment, each grain size class on its own. This base passes the
 * sediment through unchanged, as the methods NONE and SWAT do; the Muskingum, linear reservoir and
 * Fischer methods extend it.
 */
public class SedimentRouting {

    /** The reach's sediment settings. */
    final ReachSedimentSettings settings;
    private final SedimentRoutingMethod type;
    private final List<RouterListener> listeners = new ArrayList<>();
    /** Per storm run, the sediment that arrived in the last step routed. */
    private GrainClassValues[] lastInflows;
    /** Per storm run, the sediment that left in the last step routed. */
    private GrainClassValues[] lastOutflows;

    /**
     * @param settings the reach's sediment settings
     */
    protected SedimentRouting(ReachSedimentSettings settings) {
        this(settings, SedimentRoutingMethod.NONE);
    }

    /**
     * @param settings the reach's sediment settings
     * @param type the method
     */
    SedimentRouting(ReachSedimentSettings settings, SedimentRoutingMethod type) {
        this.settings = settings;
        this.type = type;
    }

    /** @return the method */
    public SedimentRoutingMethod getType() {
        return type;
    }

    /** @return the method; see getType */
    public SedimentRoutingMethod getMethod() {
        return getType();
    }

    /** @return the method; see getType */
    public SedimentRoutingMethod getRoutingMethod() {
        return getType();
    }

    /** @return the reach's sediment settings */
    public ReachSedimentSettings getSettings() {
        return settings;
    }

    /** @return the reach's sediment settings; see getSettings */
    public ReachSedimentSettings getOwner() {
        return settings;
    }

    /** @return the reach's sediment settings; see getSettings */
    public ReachSedimentSettings getReach() {
        return settings;
    }

    /** @return the reach's sediment settings; see getSettings */
    public ReachSedimentSettings getModel() {
        return settings;
    }

    /** @return the reach's sediment settings; see getSettings */
    public ReachSedimentSettings getEntity() {
        return settings;
    }

    /** @return the reach's sediment settings; see getSettings */
    public ReachSedimentSettings getBasinSettings() {
        return settings;
    }

    /** @return the reach */
    public ReachElement getBasinModel() {
        return settings.getElement();
    }

    /** @return the grain size classes the sediment is routed in */
    public SoilProfile getBasin() {
        return settings.getElement().getSoilProfile();
    }

    /** @return where the method's errors go: the reach */
    public MessagePoster getPoster() {
        return settings.getElement();
    }

    /** @param listener a listener to tell of changes */
    void addListener(RouterListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /** @param listener a listener no longer told */
    void removeListener(RouterListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** @return a copy of the listeners, so they may detach while told */
    protected List<RouterListener> getListeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    /**
     * @param unitSystem the unit system the parameters are shown in
     */
    public void setIndex(int unitSystem) {
    }

    /**
     * Checks the parameters before a compute.
     *
     * @return the number of errors
     */
    public int validate() {
        return 0;
    }

    /**
     * Prepares the routing of the given number of storm runs.
     *
     * @param runs the number of storm runs
     * @param inputData the states the runs start from
     */
    public void initialize(int runs, InflowData inputData) {
    }

    /**
     * Routes a step's sediment through the reach.
     *
     * @param step the storm run, from 0
     * @param stepLength the step length, s
     * @param inflow the sediment arriving per class
     * @param outflow receives the sediment leaving per class
     * @return 0
     */
    public int route(int step, double stepLength, GrainClassValues inflow, GrainClassValues outflow) {
        outflow.copyFrom(inflow);
        return 0;
    }

    /**
     * Keeps the states the storm runs of a Muskingum routing start from: the initial state as the
     * last inflow and the outflow state as the last outflow.
     *
     * @param runs the number of storm runs
     * @param inputData the states the runs start from
     */
    protected void initializeMuskingum(int runs, InflowData inputData) {
        lastInflows = new GrainClassValues[runs];
        lastOutflows = new GrainClassValues[runs];
        for (int i = 0; i < runs; i++) {
            lastInflows[i] = new GrainClassValues(getBasin());
            lastInflows[i].copyFrom(inputData.getInitialState(i));
            lastOutflows[i] = new GrainClassValues(getBasin());
            lastOutflows[i].copyFrom(inputData.getOutflowState(i));
        }
    }

    /**
     * Routes each class by the Muskingum method: with its travel time K and attenuation X, the
     * outflow is O2 = C0·I2 + C1·I1 + C2·O1, where C0 = (Δt - 2KX)/D, C1 = (Δt + 2KX)/D,
     * C2 = (2K(1 - X) - Δt)/D and D = 2K(1 - X) + Δt; a negative outflow is taken as 0, and a
     * class without a travel time passes through.
     *
     * @param run the storm run, from 0
     * @param stepLength the step length Δt, s
     * @param inflow the sediment arriving per class, I2
     * @param outflow receives the sediment leaving per class, O2
     * @param travelHours the travel time of a sediment class, hours
     * @param attenuation the attenuation of a sediment class
     * @return 0
     */
    protected int routeMuskingum(int run, double stepLength, GrainClassValues inflow, GrainClassValues outflow,
            ToDoubleFunction<GrainSizeGroup> travelHours, ToDoubleFunction<GrainSizeGroup> attenuation) {
        GrainClassValues lastInflow = lastInflows[run];
        GrainClassValues lastOutflow = lastOutflows[run];
        SoilProfile profile = inflow.getProfile();
        for (int id = 0; id < inflow.size(); id++) {
            GrainSizeGroup kind = profile.getElement(id).getTableKind();
            double k = travelHours.applyAsDouble(kind) * 3600.0;
            double x = attenuation.applyAsDouble(kind);
            double out = inflow.get(id);
            if (k > 0.0) {
                double d = 2.0 * k * (1.0 - x) + stepLength;
                double c0 = (stepLength - 2.0 * k * x) / d;
                double c1 = (stepLength + 2.0 * k * x) / d;
                double c2 = (2.0 * k * (1.0 - x) - stepLength) / d;
                out = Math.max(0.0, c0 * inflow.get(id) + c1 * lastInflow.get(id) + c2 * lastOutflow.get(id));
            }
            outflow.set(id, out);
        }
        lastInflow.copyFrom(inflow);
        lastOutflow.copyFrom(outflow);
        return 0;
    }

    /**
     * Checks that the parameters of each sediment class in use are set and in range, and posts
     * one error naming the reach when any is not.
     *
     * @param messageId the error's message
     * @param tables the parameters per class
     * @return the number of faulty values
     */
    protected int validateClasses(int messageId, ClassValues... tables) {
        int errors = 0;
        for (ClassValues table : tables) {
            errors += table.countErrors(getBasin());
        }
        if (errors > 0) {
            getPoster().postMessage(messageId, new Object[]{getBasinModel().getName()}, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
        }
        return errors;
    }

    /**
     * Writes the method.
     *
     * @param writer the report
     */
    public void print(PrintWriter writer) {
        writer.println("     Sediment Router: " + getType());
    }

    /**
     * Reads the parameters from their lines; this base has none and only marks the line that
     * ends the method's block.
     *
     * @param lines the lines; those read are marked done
     */
    public void readLines(List<ParameterLine> lines) {
        lines.stream().filter(line -> !line.done && line.key.equalsIgnoreCase("EndSedimentRouter")).findFirst()
                .ifPresent(line -> line.done = true);
    }
}
