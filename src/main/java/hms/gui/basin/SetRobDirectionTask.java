package hms.gui.basin;

/**
 * The <code>SetRobDirectionTask</code> class handles the update of the direction.
 *
 *
 */
class SetRobDirectionTask implements Runnable {
    final boolean mainDirection;
    /**
     * Shows the main or auxiliary direction label in the structure panel's direction combo.
     */
    final DamBreakPanel elp;

    /**
     * Constructs an <code>SetRobDirectionTask</code> for the given panel.
     * @param elp The parent panel.
     * @param mainDirection Flag indicating if the direction is the main one.
     */
    SetRobDirectionTask(DamBreakPanel elp, boolean mainDirection) {
        this.elp = elp;
        this.mainDirection = mainDirection;
    }

    /**
     * Sets the gui values.
     *
     */
    @Override
    public void run() {
        if (elp.disposed) return;
        // The selection and the stored value get the same localized label, so what is shown and
        // what is stored agree.
        if (mainDirection) {
            elp.directionCombo.setSelectedItem(hms.Messages.getString("ROB_DirectionMain"));
            elp.directionCombo.setStoredValue(hms.Messages.getString("ROB_DirectionMain"));
        } else {
            elp.directionCombo.setSelectedItem(hms.Messages.getString("ROB_DirectionAuxillary"));
            elp.directionCombo.setStoredValue(hms.Messages.getString("ROB_DirectionAuxillary"));
        }
    }
}
