package hms.model.basin;

/**
 * An entry that ties a basin holder to a piece of data its model reads, so the holder knows its
 * data while the model is not loaded.
 */
public abstract class BasinEntry {

    /**
     * The holder of the model.
     */
    protected BasinProxy basin;

    /**
     * @param basin the holder of the model
     */
    protected BasinEntry(BasinProxy basin) {
        this.basin = basin;
    }

    /**
     * @return the name of the data
     */
    public abstract String getName();

    /**
     * Unties the entry from the holder.
     */
    public void dispose() {
        basin = null;
    }
}
