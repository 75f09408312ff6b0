/*
 * Runnable that writes two captured strings into the optimization panel's firstSelector and
 * secondSelector. The panel's suppressUpdates flag, read when the task runs rather than when it is
 * built, can cancel both writes.
 */
package hms.gui.basin;

class SelectionPairUpdate implements Runnable {

    final String firstValue;

    final String secondValue;

    final OptimizationPanel owner;

    SelectionPairUpdate(final OptimizationPanel owner,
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
        owner.firstSelector.setValue(firstValue);
        owner.secondSelector.setValue(secondValue);
    }
}
