package hms.gui.basin;

import hms.model.basin.hydraulics.TriggerMethod;

/**
 * The <code>SetTriggerMethodTask</code> class handles the update of the combo box.
 *
 *
 */
class SetTriggerMethodTask implements Runnable {
    final TriggerMethod method;
    /**
     * Maps a trigger method to its localized label in the trigger method combo.
     */
    final DamBreakPanel elp;

    /**
     * Constructs an <code>SetTriggerMethodTask</code> for the given panel.
     * @param elp The parent panel.
     * @param method The method to use to trigger the ROB.
     */
    SetTriggerMethodTask(DamBreakPanel elp, TriggerMethod method) {
        this.elp = elp;
        this.method = method;
    }

    /**
     * Sets the gui values.
     *
     */
    @Override
    public void run() {
        if (elp.disposed) return;
        // The method must not be null. A method other than the three handled here leaves the combo
        // unchanged.
        if (method.equals(TriggerMethod.ELEVATION)) {
            // The selection and the stored value receive the same label so that they agree.
            elp.triggerMethodCombo.setSelectedItem(hms.Messages.getString("ROB_TriggerMethod_Elev"));
            elp.triggerMethodCombo.setStoredValue(hms.Messages.getString("ROB_TriggerMethod_Elev"));
        } else if (method.equals(TriggerMethod.ELEVATION_DURATION)) {
            elp.triggerMethodCombo.setSelectedItem(hms.Messages.getString("ROB_TriggerMethod_ElevDur"));
            elp.triggerMethodCombo.setStoredValue(hms.Messages.getString("ROB_TriggerMethod_ElevDur"));
        } else if (method.equals(TriggerMethod.TIME)) {
            elp.triggerMethodCombo.setSelectedItem(hms.Messages.getString("ROB_TriggerMethod_Time"));
            elp.triggerMethodCombo.setStoredValue(hms.Messages.getString("ROB_TriggerMethod_Time"));
        }
    }
}
