package hms.model.basin.surface;

import hms.ParameterValue;
import hms.model.basin.Subbasin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The dynamic surface: its capacity changes in time under the chosen surface model. Under
 * TIME_SERIES the capacity of each step is set from a time series; otherwise it is the storage
 * capacity. Listeners hear of every change of the parameters.
 */
public class DynamicSurfaceModel extends SurfaceElement {

    private SurfaceMethodType surfaceModel = SurfaceMethodType.NONE;
    private double currentCapacity = Double.NaN;
    private final List<DynamicSurfaceModelListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * @param subbasin the subbasin the surface belongs to
     */
    public DynamicSurfaceModel(Subbasin subbasin) {
        super(subbasin);
    }

    @Override
    public SurfaceMethod getSurfaceMethod() {
        return SurfaceMethod.DYNAMIC;
    }

    /** @return the subbasin the surface belongs to */
    public Subbasin getSubbasin() { return subbasin; }

    /** @param subbasin the subbasin the surface belongs to, as the global table assigns it */
    public void setSubbasin(Subbasin subbasin) { this.subbasin = subbasin; }

    /** @return the surface model */
    public SurfaceMethodType getSurfaceModel() { return surfaceModel; }

    /** @param model the surface model */
    public void setSurfaceModel(SurfaceMethodType model) { surfaceModel = model; }

    /** @return the initial storage, percent of the capacity */
    public ParameterValue getInitialStorage() { return initialStorage.getValue(); }

    /** @return the storage capacity */
    public ParameterValue getStorageCapacity() { return storageCapacity.getValue(); }

    /**
     * @param text the initial storage, percent of the capacity
     * @return 0, or non-zero when the text is no number
     */
    public int setInitialStorage(String text) {
        int result = initialStorage.getValue().setFromString(text, 2);
        listeners.forEach(l -> l.onInitialStorageChanged(getInitialStorage()));
        return result;
    }

    /**
     * @param text the storage capacity
     * @return 0, or non-zero when the text is no number
     */
    public int setStorageCapacity(String text) {
        int result = storageCapacity.getValue().setFromString(text, 2);
        listeners.forEach(l -> l.onStorageCapacityChanged(getStorageCapacity()));
        return result;
    }

    /**
     * @param capacity the capacity of the current step, read from the surface model's time series
     */
    public void setCurrentCapacity(double capacity) {
        currentCapacity = capacity;
    }

    @Override
    protected double capacity() {
        boolean fromSeries = surfaceModel.getType() == SurfaceModelType.TIME_SERIES && !Double.isNaN(currentCapacity);
        return fromSeries ? currentCapacity : super.capacity();
    }

    void addListener(DynamicSurfaceModelListener listener) {
        listeners.add(listener);
    }

    void removeListener(DynamicSurfaceModelListener listener) {
        listeners.remove(listener);
    }
}
