/*
 * Runnable that sets the editor's monthly distribution combo to the localized Exponential entry,
 * both as selection and as displayed text. It then fills the first and second monthly parameter
 * fields with the captured values. Last, it calls updateMonthlyControls followed by
 * updateMonthlyTable, so both run after the new values are in place; no suppression flag is
 * checked.
 */
package hms.gui.basin;

import hms.Messages;

class MonthlyExponentialUpdate implements Runnable {

    final String firstValue;

    final String secondValue;

    final UncertaintyParameterEditor owner;

    MonthlyExponentialUpdate(final UncertaintyParameterEditor owner,
                             final String firstValue,
                             final String secondValue) {
        this.owner = owner;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    public void run() {
        owner.monthlyDistributionCombo.setSelectedItem(Messages.getString("UncertaintyParm_Monthly_Exponential"));
        owner.monthlyDistributionCombo.setDisplayedValue(Messages.getString("UncertaintyParm_Monthly_Exponential"));
        owner.firstMonthlyParameterField.setValue(firstValue);
        owner.secondMonthlyParameterField.setValue(secondValue);
        owner.updateMonthlyControls();
        owner.updateMonthlyTable();
    }
}
