package hms.model.basin.canopy;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A value of the dynamic canopy that varies in time: where it comes from, the gage whose time
 * series gives it, and the grid that gives it. Listeners hear of each change of the gage; the
 * current value is set each step from the chosen source.
 */
public class CanopyRecord {

    private DataMethod method = DataMethod.TIME_SERIES;
    private String gageName = "";
    private final CanopyData grid = new CanopyData();
    private double value;
    private final List<ValueListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * @param value the value until the source gives another
     */
    public CanopyRecord(double value) {
        this.value = value;
    }

    /** @return where the value comes from */
    public DataMethod getMethod() { return method; }

    /** @return where the value comes from, as {@link #getMethod()} */
    public DataMethod getMethodType() { return method; }

    /** @param method where the value comes from */
    public void setMethod(DataMethod method) { this.method = method; }

    /** @return the gage whose time series gives the value */
    public String getGageName() { return gageName; }

    /** @return the grid that gives the value */
    public CanopyData getGrid() { return grid; }

    /** @return the value of the current step */
    public double getValue() { return value; }

    /** @param value the value of the current step, read from the source */
    public void setValue(double value) { this.value = value; }

    /**
     * @param name the gage whose time series gives the value
     */
    public void setGageName(String name) {
        gageName = name == null ? "" : name;
        listeners.forEach(l -> l.onRowValueChanged(gageName));
    }

    void addListener(ValueListener listener) {
        listeners.add(listener);
    }

    void removeListener(ValueListener listener) {
        listeners.remove(listener);
    }
}
