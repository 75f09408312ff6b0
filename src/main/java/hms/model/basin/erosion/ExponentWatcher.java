package hms.model.basin.erosion;

import hms.ParameterValue;

/**
 * Listens to the exponent of Richardson and Zaki's hindered settling. It registers on
 * construction; the callback does nothing, so a subclass overrides it.
 */
public class ExponentWatcher {

    private RichardsonZaki model;

    /**
     * @param model the hindered settling to listen to
     */
    public ExponentWatcher(RichardsonZaki model) {
        this.model = model;
        model.addWatcher(this);
    }

    /** Stops listening; a second call does nothing. */
    public void release() {
        if (model != null) {
            model.removeWatcher(this);
            model = null;
        }
    }

    /**
     * Called when the exponent changed.
     *
     * @param value a copy of the new exponent
     */
    public void onValueChanged(ParameterValue value) {
    }
}
