package hms.model.basin.erosion;

import hms.UnitDimension;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessagePoster;
import hms.ParameterValue;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The sediment delivery ratio (SDR) method: a reach passes a given fraction of the load of each
 * sediment class that arrives in it, and keeps the rest.
 */
public class SdrBasinSediment extends SedimentTransport {

    private final ClassValues ratios = new ClassValues(0.0, 1.0, 3, UnitDimension.NON_DIMENSIONAL, "", "");
    private final List<SedimentRatioListener> listeners = new ArrayList<>();

    /**
     * Every ratio starts unset.
     *
     * @param component the sediment settings the method belongs to
     */
    public SdrBasinSediment(ElementSedimentSettings component) {
        super(component);
    }

    @Override
    public SedimentTransportMethod getTransportMethod() {
        return SedimentTransportMethod.SDR;
    }

    /**
     * @param kind a sediment class
     * @return a copy of its delivery ratio
     */
    public ParameterValue getRatio(GrainSizeGroup kind) {
        return ratios.get(kind);
    }

    /**
     * Sets the delivery ratio of a class and tells the listeners of a change.
     *
     * @param kind a sediment class
     * @param text the ratio, 0 to 1
     * @return 0, or the range status of the new value
     */
    public int setRatio(GrainSizeGroup kind, String text) {
        return ratios.set(kind, text, copy -> {
            List<SedimentRatioListener> copyOfListeners;
            synchronized (listeners) {
                copyOfListeners = new ArrayList<>(listeners);
            }
            copyOfListeners.forEach(listener -> listener.ratioChanged(kind, copy));
        });
    }

    /** @param listener a listener to tell of changes */
    void addListener(SedimentRatioListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /** @param listener a listener no longer told */
    void removeListener(SedimentRatioListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * The ratio of each class of the reach's grain sizes must be set and lie from 0 to 1.
     */
    @Override
    public int addTotals(MessagePoster poster) {
        int errors = ratios.countErrors(getComponent().getBasin().getSoilProfile());
        if (errors > 0) {
            poster.postMessage(43770, new Object[]{getComponent().getBasin().getName()}, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
        }
        return errors;
    }

    /**
     * Writes the method and a ratio per class, such as "Clay Ratio: 0.50", which
     * assignSizeClasses reads back.
     */
    @Override
    public void print(PrintWriter writer) {
        super.print(writer);
        ratios.print(writer, "Ratio");
    }

    /**
     * Reads the ratios from lines keyed by the class name and "Ratio", such as "ClayRatio".
     */
    @Override
    public void assignSizeClasses(List<ParameterLine> lines) {
        ratios.read(lines, "Ratio");
    }

    /**
     * The arriving load of the class times its delivery ratio; an unset ratio passes nothing.
     */
    @Override
    public double computeTransport(ReachSedimentSettings settings, GrainSizeClass element, double flow, double timeInterval) {
        return flow * ratios.si(element.getKind());
    }
}
