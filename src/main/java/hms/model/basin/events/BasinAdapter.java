package hms.model.basin.events;

import hms.ParameterValue;

/**
 * Listens to a component that tells of its changes. It registers on construction; every callback
 * does nothing, so a subclass overrides only the ones it uses.
 */
public class BasinAdapter {

    private BasinListenerSource source;

    /**
     * @param source the component to listen to
     */
    public BasinAdapter(BasinListenerSource source) {
        this.source = source;
        if (source != null) {
            source.addBasinAdapter(this);
        }
    }

    /**
     * Stops listening; a second call does nothing.
     */
    public void detach() {
        if (source != null) {
            source.removeBasinAdapter(this);
            source = null;
        }
    }

    /** Called when the component was renamed; does nothing here. */
    public void nameChanged(String name) {
    }

    /** Called when a parameter changed; does nothing here. */
    public void parameterChanged(ParameterValue value) {
    }
}
