/*
 * Runnable that sets the uncertainty panel's seedField to a captured string, or does nothing if
 * the panel's suppressUpdates flag is set.
 */
package hms.gui.basin;

class SeedUpdateTask implements Runnable {

    final String value;

    final UncertaintyAnalysisPanel owner;

    SeedUpdateTask(final UncertaintyAnalysisPanel owner, final String value) {
        this.owner = owner;
        this.value = value;
    }

    public void run() {
        if (owner.suppressUpdates) {
            return;
        }
        owner.seedField.setValue(value);
    }
}
