/*
 * Puts the owner's monthly inputs into Weibull form. The monthly distribution combo gets the
 * localized Weibull label as both selected item and stored value, and the two strings go into the
 * first and second monthly parameter fields.
 */
package hms.gui.basin;

import hms.Messages;

class SetMonthlyWeibullTask implements Runnable {
    final String firstParameter;
    final String secondParameter;
    final UncertaintyParameterEditor owner;

    SetMonthlyWeibullTask(UncertaintyParameterEditor parent, String first, String second) {
        this.owner = parent;
        this.firstParameter = first;
        this.secondParameter = second;
    }

    @Override
    public void run() {
        owner.monthlyDistributionCombo.setSelectedItem(Messages.getString("UncertaintyParm_Monthly_Weibull"));
        owner.monthlyDistributionCombo.setStoredValue(Messages.getString("UncertaintyParm_Monthly_Weibull"));
        owner.firstMonthlyParameterField.setValue(firstParameter);
        owner.secondMonthlyParameterField.setValue(secondParameter);
        // Controls and table are refreshed last, after the combo and both fields hold their new
        // values.
        owner.updateMonthlyControls();
        owner.updateMonthlyTable();
    }
}
