/*
 * Switches the owner's monthly distribution combo to the localized UncertaintyParm_Monthly_User
 * label. It then loads the two parameter strings into the first and second monthly fields and asks
 * the owner to refresh its monthly controls and table.
 */
package hms.gui.basin;

import hms.Messages;

class SetMonthlyUserTask implements Runnable {
    final String firstParameter;
    final String secondParameter;
    final UncertaintyParameterEditor owner;

    SetMonthlyUserTask(UncertaintyParameterEditor parent, String first, String second) {
        this.owner = parent;
        this.firstParameter = first;
        this.secondParameter = second;
    }

    @Override
    public void run() {
        owner.monthlyDistributionCombo.setSelectedItem(Messages.getString("UncertaintyParm_Monthly_User"));
        owner.monthlyDistributionCombo.setStoredValue(Messages.getString("UncertaintyParm_Monthly_User"));
        owner.firstMonthlyParameterField.setValue(firstParameter);
        owner.secondMonthlyParameterField.setValue(secondParameter);
        // The refresh runs after the combo and fields are set, so it sees the new values.
        owner.updateMonthlyControls();
        owner.updateMonthlyTable();
    }
}
