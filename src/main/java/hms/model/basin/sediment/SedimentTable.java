package hms.model.basin.sediment;

import hms.UnitDimension;
import hms.ParameterValue;
import hms.model.basin.erosion.GrainSizeGroup;
import hms.model.basin.erosion.ClassValues;
import hms.model.basin.erosion.DepositionLimit;
import hms.model.basin.erosion.DepositionLimitType;

import java.util.ArrayList;
import java.util.List;

/**
 * A percent deposition limit: the percent of each sediment class arriving in a reach that may
 * deposit there.
 */
public class SedimentTable extends DepositionLimit {

    private final ClassValues percents = new ClassValues(0.0, 100.0, 2, UnitDimension.NON_DIMENSIONAL, "%", "%");
    private final List<SedimentTableListener> listeners = new ArrayList<>();

    /** A limit with every percent unset. */
    protected SedimentTable() {
        super(DepositionLimitType.PERCENT);
    }

    /**
     * @param kind a sediment class
     * @return a copy of its percent
     */
    public ParameterValue getValue(GrainSizeGroup kind) {
        return percents.get(kind);
    }

    /**
     * Sets the percent of a class and tells the listeners of a change.
     *
     * @param kind a sediment class
     * @param text the percent
     * @return 0, or the range status of the new value
     */
    public int setValue(GrainSizeGroup kind, String text) {
        return percents.set(kind, text, copy -> {
            List<SedimentTableListener> copyOfListeners;
            synchronized (listeners) {
                copyOfListeners = new ArrayList<>(listeners);
            }
            copyOfListeners.forEach(listener -> listener.onTableValueChanged(kind, copy));
        });
    }

    /** @param listener a listener to tell of changes */
    void addListener(SedimentTableListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /** @param listener a listener no longer told */
    void removeListener(SedimentTableListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
}
