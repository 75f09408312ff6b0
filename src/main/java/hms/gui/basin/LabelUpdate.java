package hms.gui.basin;

/**
 * Shows the units of the optimization parameter's minimum and maximum on the event dispatch thread.
 */
class LabelUpdate implements Runnable {

    /** The panel updated. */
    final OptimizationParamPanel owner;

    /** The minimum's units. */
    final String minUnits;

    /** The maximum's units. */
    final String maxUnits;

    /**
     * @param owner the panel updated
     * @param minUnits the minimum's units
     * @param maxUnits the maximum's units
     */
    LabelUpdate(OptimizationParamPanel owner, String minUnits, String maxUnits) {
        this.owner = owner;
        this.minUnits = minUnits;
        this.maxUnits = maxUnits;
    }

    @Override
    public void run() {
        // A panel released before the task ran is left alone.
        if (owner.disposed) {
            return;
        }
        owner.minLabel.setUnits(minUnits);
        owner.maxLabel.setUnits(maxUnits);
    }
}
