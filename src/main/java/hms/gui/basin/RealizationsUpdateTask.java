/*
 * Runnable that writes a captured string into the uncertainty panel's realizationsField, and does
 * nothing when the panel's suppressUpdates flag is set at run time.
 */
package hms.gui.basin;

class RealizationsUpdateTask implements Runnable {

    final String value;

    final UncertaintyAnalysisPanel owner;

    RealizationsUpdateTask(final UncertaintyAnalysisPanel owner, final String value) {
        this.owner = owner;
        this.value = value;
    }

    public void run() {
        if (owner.suppressUpdates) {
            return;
        }
        owner.realizationsField.setValue(value);
    }
}
