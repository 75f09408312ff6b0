package hms.model.basin.canopy;

/**
 * Hears of changes to the gage of a {@link CanopyRecord}. It registers with the record on
 * construction.
 */
public abstract class ValueListener {

    /** The record listened to. */
    protected final CanopyRecord source;

    /**
     * @param source the record to listen to
     */
    protected ValueListener(CanopyRecord source) {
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
     * Called when the record's gage changed.
     *
     * @param key the new gage name
     */
    public abstract void onRowValueChanged(String key);
}
