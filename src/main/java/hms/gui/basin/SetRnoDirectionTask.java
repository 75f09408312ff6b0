package hms.gui.basin;

/**
 * The <code>SetRnoDirectionTask</code> class handles the update of the direction.
 *
 *
 */
class SetRnoDirectionTask implements Runnable {
    /**
     * Shows the main or auxiliary direction label in the RNO direction combo.
     */
    final boolean mainDirection;
    final DamTopPanel dtp;

    /**
     * Constructs an <code>SetRnoDirectionTask</code> for the given panel.
     * @param dtp The parent panel.
     * @param mainDirection Flag indicating if the direction is the main one.
     */
    SetRnoDirectionTask(DamTopPanel dtp, boolean mainDirection) {
        this.dtp = dtp;
        this.mainDirection = mainDirection;
    }

    /**
     * Sets the gui values.
     *
     */
    @Override
    public void run() {
        if (dtp.disposed) return;
        // The selection and stored value get the same localized label, so what is shown and what
        // is stored agree.
        if (mainDirection) {
            dtp.nonLevelDirectionCombo.setSelectedItem(hms.Messages.getString("RNO_DirectionMain"));
            dtp.nonLevelDirectionCombo.setStoredValue(hms.Messages.getString("RNO_DirectionMain"));
        } else {
            dtp.nonLevelDirectionCombo.setSelectedItem(hms.Messages.getString("RNO_DirectionAuxillary"));
            dtp.nonLevelDirectionCombo.setStoredValue(hms.Messages.getString("RNO_DirectionAuxillary"));
        }
    }
}
