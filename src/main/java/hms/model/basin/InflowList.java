package hms.model.basin;

/**
 * The tie of a basin holder to the manager of the inflow data its model reads.
 */
public class InflowList extends BasinEntryList {

    /**
     * @param basin the holder
     * @param manager the manager of the inflow data
     */
    public InflowList(Basin2 basin, Object manager) {
        super(basin, manager);
    }
}
