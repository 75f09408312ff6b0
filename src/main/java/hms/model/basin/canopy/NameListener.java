package hms.model.basin.canopy;

/**
 * Hears of changes to the grid name of a {@link CanopyData}. It registers with the data on
 * construction.
 */
public abstract class NameListener {

    /** The data listened to. */
    protected final CanopyData source;

    /**
     * @param source the data to listen to
     */
    protected NameListener(CanopyData source) {
        this.source = source;
        source.addListener(this);
    }

    /**
     * Stops listening.
     */
    public void detach() {
        source.removeListener(this);
    }

    /**
     * Called when the grid name changed.
     *
     * @param value the new grid name
     */
    public abstract void onNameChanged(String value);
}
