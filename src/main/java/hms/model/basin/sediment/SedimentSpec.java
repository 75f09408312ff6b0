package hms.model.basin.sediment;

import hec.heclib.util.HecDouble;

import hms.UnitDimension;
import hms.ParameterValue;
import hms.model.basin.erosion.SoilDensities;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * The sediment specification of a basin model: the specific gravity of its grains and the dry
 * unit weights of its clay, silt and sand. They start at a specific gravity of 2.65 and Lane and
 * Koelzer's unit weights of newly deposited sediment: 480 kg/m³ for clay, 1040 for silt and 1490
 * for sand.
 */
public class SedimentSpec implements SoilDensities {

    private final ParameterValue specGravity = new ParameterValue(1.0, 5.0, 2, UnitDimension.NON_DIMENSIONAL, "", "");
    private final ParameterValue clay = unitWeight(480.0);
    private final ParameterValue silt = unitWeight(1040.0);
    private final ParameterValue sand = unitWeight(1490.0);
    private final List<SedimentSpecListener> listeners = new ArrayList<>();

    /** A specification with the starting values. */
    public SedimentSpec() {
        specGravity.setHecValue(new HecDouble(2.65, 2));
    }

    /**
     * @param value the starting unit weight, kg/m³
     * @return a unit weight parameter holding it
     */
    private static ParameterValue unitWeight(double value) {
        ParameterValue weight = new ParameterValue(0.0, 3000.0, 0, UnitDimension.OTHER_DIMENSION, "KG/M3", "LB/FT3");
        weight.setHecValue(new HecDouble(value, 0));
        return weight;
    }

    /** @return a copy of the grains' specific gravity */
    public synchronized ParameterValue getSpecGravity() {
        return new ParameterValue(specGravity);
    }

    @Override
    public synchronized ParameterValue getClay() {
        return new ParameterValue(clay);
    }

    @Override
    public synchronized ParameterValue getSilt() {
        return new ParameterValue(silt);
    }

    @Override
    public synchronized ParameterValue getSand() {
        return new ParameterValue(sand);
    }

    /**
     * @param text the specific gravity
     * @return 0, or the range status of the new value
     */
    public int setSpecGravity(String text) {
        return set(specGravity, text, SedimentSpecListener::onSpecGravityChanged);
    }

    /**
     * @param text the clay unit weight
     * @return 0, or the range status of the new value
     */
    public int setClay(String text) {
        return set(clay, text, SedimentSpecListener::onClayWeightChanged);
    }

    /**
     * @param text the silt unit weight
     * @return 0, or the range status of the new value
     */
    public int setSilt(String text) {
        return set(silt, text, SedimentSpecListener::onSiltWeightChanged);
    }

    /**
     * @param text the sand unit weight
     * @return 0, or the range status of the new value
     */
    public int setSand(String text) {
        return set(sand, text, SedimentSpecListener::onSandWeightChanged);
    }

    /**
     * Sets a value from text and tells the listeners when it changed; text that is no number, or
     * a number out of the value's range, is refused and the value keeps what it had.
     */
    private int set(ParameterValue target, String text, BiConsumer<SedimentSpecListener, ParameterValue> event) {
        int status;
        ParameterValue copy;
        synchronized (this) {
            if (target.toString().equalsIgnoreCase(text)) {
                return 0;
            }
            copy = new ParameterValue(target);
            status = copy.parse(text, target.getPrecision());
            if (status != 0) {
                return status;
            }
            target.setValue(copy);
        }
        List<SedimentSpecListener> copyOfListeners;
        synchronized (listeners) {
            copyOfListeners = new ArrayList<>(listeners);
        }
        copyOfListeners.forEach(listener -> event.accept(listener, copy));
        return status;
    }

    /** @param listener a listener to tell of changes */
    void addListener(SedimentSpecListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /** @param listener a listener no longer told */
    void removeListener(SedimentSpecListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
}
