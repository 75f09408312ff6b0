package hms.model.basin.erosion;

/**
 * Listens to a reach's sediment routing method. It registers on construction.
 */
public class RouterListener {

    private SedimentRouting source;

    /**
     * @param source the method to listen to
     */
    public RouterListener(SedimentRouting source) {
        this.source = source;
        source.addListener(this);
    }

    /** Stops listening; a second call does nothing. */
    public void detach() {
        if (source != null) {
            source.removeListener(this);
            source = null;
        }
    }

    /** Stops listening, as the views call it when they let go of the method; see detach. */
    public void refresh() {
        detach();
    }
}
