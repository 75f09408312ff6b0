/*
 * Runnable that shows a boolean lock state in the parameter panel's lock combo as the localized
 * Yes or No entry, setting the selection and the displayed text to the same string. It returns
 * without touching the combo once the panel's disposed flag is set.
 */
package hms.gui.basin;

import hms.Messages;

class LockStateUpdate implements Runnable {

    final boolean locked;

    final OptimizationParamPanel owner;

    LockStateUpdate(final OptimizationParamPanel owner, final boolean locked) {
        this.owner = owner;
        this.locked = locked;
    }

    public void run() {
        if (owner.disposed) {
            return;
        }
        if (locked) {
            owner.lockCombo.setSelectedItem(Messages.getString("OptimizationParam_Lock_Yes"));
            owner.lockCombo.setDisplayedValue(Messages.getString("OptimizationParam_Lock_Yes"));
        } else {
            owner.lockCombo.setSelectedItem(Messages.getString("OptimizationParam_Lock_No"));
            owner.lockCombo.setDisplayedValue(Messages.getString("OptimizationParam_Lock_No"));
        }
    }
}
