package hms.gui.basin;

import hms.model.basin.hydraulics.ProgressionMethod;

/**
 * The <code>SetProgressionMethodTask</code> class handles the update of the combo box.
 *
 *
 */
class SetProgressionMethodTask implements Runnable {
    final ProgressionMethod method;
    /**
     * Maps a progression method to its localized label in the progression method combo.
     */
    final DamBreakPanel elp;

    /**
     * Constructs an <code>SetProgressionMethodTask</code> for the given panel.
     * @param elp The parent panel.
     * @param method The progression method to show.
     */
    SetProgressionMethodTask(DamBreakPanel elp, ProgressionMethod method) {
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
        // The method must not be null. A method other than linear, sine or user leaves the combo
        // unchanged.
        if (method.equals(ProgressionMethod.LINEAR)) {
            // The selection and the stored value receive the same label so that they agree.
            elp.progressionMethodCombo.setSelectedItem(hms.Messages.getString("ROB_ProgressionMethod_Linear"));
            elp.progressionMethodCombo.setStoredValue(hms.Messages.getString("ROB_ProgressionMethod_Linear"));
        } else if (method.equals(ProgressionMethod.SINE)) {
            elp.progressionMethodCombo.setSelectedItem(hms.Messages.getString("ROB_ProgressionMethod_Sine"));
            elp.progressionMethodCombo.setStoredValue(hms.Messages.getString("ROB_ProgressionMethod_Sine"));
        } else if (method.equals(ProgressionMethod.USER)) {
            elp.progressionMethodCombo.setSelectedItem(hms.Messages.getString("ROB_ProgressionMethod_User"));
            elp.progressionMethodCombo.setStoredValue(hms.Messages.getString("ROB_ProgressionMethod_User"));
        }
    }
}
