package app.model.basin.loss;

/**
 * A listener of a loss method. It registers itself with the method when made, and the method
 * tells it of changes through the callbacks of its subclass, until it detaches.
 */
public class LossRateMethodListener {

    /** The method listened to. */
    protected final LossRateMethod element;

    /**
     * @param element the method to listen to
     */
    public LossRateMethodListener(LossRateMethod element) {
        this.element = element;
        element.addListener(this);
    }

    /** Stops listening. */
    public void detach() {
        element.removeListener(this);
    }

    /** Stops listening; see detach. */
    public void unregister() {
        detach();
    }
}
