/*
 * Runnable that writes a captured string into the uncertainty panel's descriptionField, unless the
 * panel's suppressUpdates flag is set at run time.
 */
package hms.gui.basin;

class OutputFileUpdateTask implements Runnable {

    final String value;

    final UncertaintyAnalysisPanel owner;

    OutputFileUpdateTask(final UncertaintyAnalysisPanel owner, final String value) {
        this.owner = owner;
        this.value = value;
    }

    public void run() {
        if (owner.suppressUpdates) {
            return;
        }
        owner.descriptionField.setValue(value);
    }
}
