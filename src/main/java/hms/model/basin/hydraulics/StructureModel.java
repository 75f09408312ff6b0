package hms.model.basin.hydraulics;

import hms.UnitDimension;
import hms.ParameterValue;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * A part of a reservoir's outflow structures that editors watch: it keeps its observers and tells
 * them of its changes. It also holds its parameter values, by the keys the .basin file writes them
 * under.
 */
public abstract class StructureModel {

    private final List<StructureObserver> observers = new CopyOnWriteArrayList<>();
    private final Map<String, ParameterValue> values = new LinkedHashMap<>();

    /**
     * Adds a parameter value.
     *
     * @param key the key the .basin file writes the value under, without blanks
     * @param minimum the smallest valid value, in SI units
     * @param maximum the largest valid value, in SI units
     * @param dimension the value's dimension
     * @param si the SI unit label
     * @param us the US customary unit label
     * @param unitSystem the unit system the value is given in
     * @return the value
     */
    protected final ParameterValue addValue(String key, double minimum, double maximum, UnitDimension dimension,
                                            String si, String us, int unitSystem) {
        ParameterValue value = new ParameterValue(minimum, maximum, 4, dimension, si, us);
        value.setUnitSystem(unitSystem);
        values.put(key, value);
        return value;
    }

    /**
     * Keeps another value under a key added before, in its place.
     *
     * @param key the key the value was added under
     * @param value the value kept from now on
     * @return the value
     */
    protected final ParameterValue putValue(String key, ParameterValue value) {
        values.put(key, value);
        return value;
    }

    /**
     * @return the parameter values by key, in the order they were added
     */
    protected Map<String, ParameterValue> values() {
        return Collections.unmodifiableMap(values);
    }

    /**
     * Sets a parameter value from a record.
     *
     * @param key the record's key, case ignored
     * @param text the record's value
     * @return true when the key is one of the values
     */
    protected boolean readValue(String key, String text) {
        for (Map.Entry<String, ParameterValue> entry : values.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(key)) {
                entry.getValue().setValue(text, 4);
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the values that are set, one record each.
     */
    protected void writeValues(PrintWriter pw) {
        for (Map.Entry<String, ParameterValue> entry : values.entrySet()) {
            if (entry.getValue().isDefined()) {
                pw.println("     " + entry.getKey() + ": " + entry.getValue().format(4));
            }
        }
    }

    /**
     * Takes the values of another structure with the same keys.
     */
    protected void copyValues(StructureModel source) {
        for (Map.Entry<String, ParameterValue> entry : values.entrySet()) {
            ParameterValue other = source.values.get(entry.getKey());
            if (other != null) {
                entry.getValue().setValue(other);
            }
        }
    }

    /**
     * @param observer an observer to tell of changes
     */
    public void addListener(StructureObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    /**
     * @param observer an observer to drop
     */
    public void removeListener(StructureObserver observer) {
        observers.remove(observer);
    }

    /**
     * Tells each observer of a kind of a change.
     *
     * @param kind the kind of observer that hears the change
     * @param action the call made on each
     */
    protected <T extends StructureObserver> void notify(Class<T> kind, Consumer<T> action) {
        for (StructureObserver observer : observers) {
            if (kind.isInstance(observer)) {
                action.accept(kind.cast(observer));
            }
        }
    }

    /**
     * Drops every observer.
     */
    public void dispose() {
        observers.clear();
    }
}
