package hms.model.basin.erosion;

import hms.model.basin.sediment.TransportModel;

/**
 * A listener that an element's sediment editor keeps while it shows the element's sediment
 * settings, and that stops listening when the editor disposes of it.
 */
public abstract class SedimentModelListener implements TransportModel {

    /** Stops listening; a second call does nothing. */
    public abstract void detach();

    /** Stops listening; see detach. */
    @Override
    public void dispose() {
        detach();
    }
}
