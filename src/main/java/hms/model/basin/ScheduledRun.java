package hms.model.basin;

/**
 * The tie of a basin holder to the manager of the reference data its model reads.
 */
public class ScheduledRun extends BasinEntryList {

    /**
     * @param basin the holder
     * @param manager the manager of the reference data
     */
    public ScheduledRun(Basin2 basin, Object manager) {
        super(basin, manager);
    }
}
