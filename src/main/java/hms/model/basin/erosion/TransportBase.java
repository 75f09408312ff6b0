package hms.model.basin.erosion;

import hms.MessagePoster;
import hms.util.ParameterLine;

import java.util.ArrayList;
import java.util.List;

/**
 * A reach sediment method that erodes the bed: a transport capacity method or the cohesive
 * method. It keeps its listeners and whether it was changed since it was read.
 */
public abstract class TransportBase extends SedimentTransport {

    private final List<TransportListener> listeners = new ArrayList<>();
    private boolean modified;

    /**
     * @param component the sediment settings the method belongs to
     */
    protected TransportBase(ElementSedimentSettings component) {
        super(component);
    }

    /** @return the kind of method */
    public abstract SedimentTransportMethod getType();

    @Override
    public SedimentTransportMethod getTransportMethod() {
        return getType();
    }

    /**
     * @param unitSystem the unit system the parameters are shown in
     */
    public abstract void setIndex(int unitSystem);

    /**
     * Checks the parameters.
     *
     * @param poster where the errors go
     * @return the number of errors
     */
    public abstract int validate(MessagePoster poster);

    /**
     * Reads the parameters from their lines.
     *
     * @param lines the lines; those read are marked done
     */
    public abstract void readLines(List<ParameterLine> lines);

    /**
     * The load of a grain class that the step erodes from the bed, or carries.
     *
     * @param settings the reach's sediment settings
     * @param element the grain class, carrying the step's flow
     * @param eroded the load eroded so far in the step, tonnes
     * @param deltaT the step length, s
     * @return the eroded load, tonnes
     */
    public abstract double computeErosion(ReachSedimentSettings settings, GrainSizeClass element, double eroded, double deltaT);

    /**
     * @param settings the reach's sediment settings
     * @return true when the bed can erode under the present flow; a non-cohesive bed always can
     */
    boolean isErodible(ReachSedimentSettings settings) {
        return true;
    }

    @Override
    public int addTotals(MessagePoster poster) {
        return validate(poster);
    }

    @Override
    public void assignSizeClasses(List<ParameterLine> lines) {
        readLines(lines);
    }

    /**
     * The load the method carries: what it erodes from the bed in the step.
     */
    @Override
    public double computeTransport(ReachSedimentSettings settings, GrainSizeClass element, double flow, double timeInterval) {
        return computeErosion(settings, element, 0.0, timeInterval);
    }

    /**
     * @param settings the reach's sediment settings
     * @return the flow depth of the step being computed, m
     */
    double getDepth(ReachSedimentSettings settings) {
        return settings.getDepth();
    }

    /** @return true when a parameter changed since the method was read */
    public synchronized boolean isModified() {
        return modified;
    }

    /** @param value whether a parameter changed since the method was read */
    synchronized void setModified(boolean value) {
        modified = value;
    }

    /** @param listener a listener to tell of changes */
    void addListener(TransportListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /** @param listener a listener no longer told */
    void removeListener(TransportListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** @return a copy of the listeners, so they may detach while told */
    List<TransportListener> getListeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }
}
