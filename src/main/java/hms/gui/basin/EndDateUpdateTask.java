/*
 * Runnable that fills the owning uncertainty panel's end date field with the first value and its
 * end time field with the second. If the panel's suppressUpdates flag is set at run time, neither
 * field changes.
 */
package hms.gui.basin;

class EndDateUpdateTask implements Runnable {

    final String firstValue;

    final String secondValue;

    final UncertaintyAnalysisPanel owner;

    EndDateUpdateTask(final UncertaintyAnalysisPanel owner,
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
        owner.endDateField.setValue(firstValue);
        owner.endTimeField.setValue(secondValue);
    }
}
