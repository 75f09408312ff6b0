package hms.model.basin;

/**
 * The tie of a basin holder to the manager of the outflow data its model reads.
 */
public class OutflowList extends BasinEntryList {

    /**
     * @param basin the holder
     * @param manager the manager of the outflow data
     */
    public OutflowList(Basin2 basin, Object manager) {
        super(basin, manager);
    }
}
