package hms.model.basin.snow;

import hms.ParameterValue;

/**
 * An observer of a snow element, as the element's panels have it. It registers with the element
 * on construction; each callback does nothing here, so a subclass overrides the ones it uses.
 */
public class SnowElementObserver {

    private SnowElement element;

    /**
     * @param element the element to observe
     */
    public SnowElementObserver(SnowElement element) {
        this.element = element;
        element.addObserver(this);
    }

    /**
     * Stops observing; later calls do nothing.
     */
    public void unregister() {
        if (element != null) {
            element.removeObserver(this);
            element = null;
        }
    }

    /**
     * Stops observing, as {@link #unregister()}.
     */
    public void release() {
        unregister();
    }

    /** Called when the element's state was reset. */
    public void reset() { }

    /** @param value a changed value of the element */
    public void onValueUpdated(ParameterValue value) { }

    /** @param value the new subbasin precipitation index */
    public void onSubPrecipChanged(ParameterValue value) { }

    /** @param useDefaults true when the initial values are the defaults rather than grids */
    public void onInitialValuesChanged(boolean useDefaults) { }

    /** @param identifier the new grid of the initial snow water equivalent */
    public void onSnowWaterChanged(String identifier) { }

    /** @param identifier the new grid of the initial liquid water */
    public void onLiquidChanged(String identifier) { }

    /** @param identifier the new grid of the initial albedo */
    public void onAlbedoChanged(String identifier) { }

    /** @param identifier the new grid of the initial pack temperature */
    public void onTempChanged(String identifier) { }

    /** @param identifier the new grid of the initial heat deficit */
    public void onHeatDeficitChanged(String identifier) { }
}
