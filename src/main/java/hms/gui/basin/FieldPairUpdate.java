/*
 * Runnable that writes two captured strings into the optimization panel's firstField and
 * secondField, in that order, and leaves both untouched while the panel's suppressUpdates flag is
 * set.
 */
package hms.gui.basin;

class FieldPairUpdate implements Runnable {

    final String firstValue;

    final String secondValue;

    final OptimizationPanel owner;

    FieldPairUpdate(final OptimizationPanel owner,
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
        owner.firstField.setValue(firstValue);
        owner.secondField.setValue(secondValue);
    }
}
