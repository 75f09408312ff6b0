/*
 * Runnable that writes one captured string into the owning uncertainty panel's outputFileField,
 * and does nothing while the panel's suppressUpdates flag is set.
 */
package hms.gui.basin;

class BasinUpdateTask implements Runnable {

    final String value;

    final UncertaintyAnalysisPanel owner;

    BasinUpdateTask(final UncertaintyAnalysisPanel owner, final String value) {
        this.owner = owner;
        this.value = value;
    }

    public void run() {
        if (owner.suppressUpdates) {
            return;
        }
        owner.outputFileField.setValue(value);
    }
}
