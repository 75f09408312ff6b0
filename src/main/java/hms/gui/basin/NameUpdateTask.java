package hms.gui.basin;

/**
 * Shows the analysis's new name in its panel on the event dispatch thread.
 */
class NameUpdateTask implements Runnable {

    /** The panel updated. */
    final UncertaintyAnalysisPanel owner;

    /** The analysis's new name. */
    final String name;

    /**
     * @param owner the panel updated
     * @param name the analysis's new name
     */
    NameUpdateTask(UncertaintyAnalysisPanel owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    @Override
    public void run() {
        // A panel released before the task ran is left alone.
        if (owner.suppressUpdates) {
            return;
        }
        owner.nameLabel.setText(name);
    }
}
