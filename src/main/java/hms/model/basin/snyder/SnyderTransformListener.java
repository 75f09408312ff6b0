package hms.model.basin.snyder;

/**
 * Told when a parameter of a Snyder transform changes. A listener registers itself with the
 * transform when made and stays until it detaches.
 */
public class SnyderTransformListener {

    /** The transform listened to. */
    protected final SnyderTransform transform;

    /**
     * @param transform the transform to listen to
     */
    public SnyderTransformListener(SnyderTransform transform) {
        this.transform = transform;
        transform.addListener(this);
    }

    /** Called after a parameter of the transform changed; a listener rereads the transform. */
    public void refresh() {
    }

    /** Stops listening. */
    public void detach() {
        transform.removeListener(this);
    }
}
