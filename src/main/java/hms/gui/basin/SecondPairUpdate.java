/*
 * Runnable that writes two captured strings into the optimization panel's pairFirstField and
 * pairSecondField, first value to first field and second to second. Both writes are skipped while
 * the panel's suppressUpdates flag is set.
 */
package hms.gui.basin;

class SecondPairUpdate implements Runnable {

    final String firstValue;

    final String secondValue;

    final OptimizationPanel owner;

    SecondPairUpdate(final OptimizationPanel owner,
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
        owner.pairFirstField.setValue(firstValue);
        owner.pairSecondField.setValue(secondValue);
    }
}
