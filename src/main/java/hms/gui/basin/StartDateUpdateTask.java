/*
 * Runnable that writes the first captured value into the uncertainty panel's start date field and
 * the second into its start time field. Both writes are skipped when the panel's suppressUpdates
 * flag is set at run time.
 */
package hms.gui.basin;

class StartDateUpdateTask implements Runnable {

    final String firstValue;

    final String secondValue;

    final UncertaintyAnalysisPanel owner;

    StartDateUpdateTask(final UncertaintyAnalysisPanel owner,
                        final String firstValue,
                        final String secondValue) {
        this.owner = owner;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    public void run() {
        if (owner.suppressUpdates) {
            return;
        }
        owner.startDateField.setValue(firstValue);
        owner.startTimeField.setValue(secondValue);
    }
}
