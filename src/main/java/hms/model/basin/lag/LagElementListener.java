package hms.model.basin.lag;

import hms.model.ModelElement;

/**
 * Listens to a lag element: it registers on construction, and every callback does nothing here,
 * so an editor overrides only the ones it uses.
 */
public class LagElementListener {

    private LagElement element;

    /**
     * @param element the element to listen to
     */
    public LagElementListener(LagElement element) {
        this.element = element;
        element.addLagListener(this);
    }

    /**
     * Stops listening; a second call does nothing.
     */
    public void detach() {
        if (element != null) {
            element.removeLagListener(this);
            element = null;
        }
    }

    /** Called when the element was renamed; does nothing here. */
    public void elementRenamed(String oldName) {
    }

    /** Called when the way the lag is found changed; does nothing here. */
    public void methodTypeChanged(LagMethod method) {
    }

    /** Called when the element's state changed; does nothing here. */
    public void stateChanged(ModelElement element) {
    }

    /** Called when the element's downstream element changed; does nothing here. */
    public void downstreamChanged(ModelElement element) {
    }

    /** Called when the element's name changed; does nothing here. */
    public void nameChanged(ModelElement element) {
    }

    /** Called when the element's description changed; does nothing here. */
    public void descriptionChanged(ModelElement element) {
    }

    /** Called when the element's method changed; does nothing here. */
    public void methodChanged(ModelElement element) {
    }

    /** Called when the element's map changed; does nothing here. */
    public void mapChanged(ModelElement element) {
    }

    /** Called when the element's plot changed; does nothing here. */
    public void plotChanged(ModelElement element) {
    }
}
