package hms.model.basin;

/**
 * The tie of a basin holder to one data manager, kept while the holder lives.
 */
public class BasinEntryList {

    /**
     * The holder.
     */
    protected Basin2 basin;
    /**
     * The data manager whose data the holder's model reads.
     */
    protected Object manager;

    /**
     * @param basin the holder
     * @param manager the data manager
     */
    public BasinEntryList(Basin2 basin, Object manager) {
        this.basin = basin;
        this.manager = manager;
    }

    /**
     * Unties the holder from the manager.
     */
    public void dispose() {
        basin = null;
        manager = null;
    }
}
