package hms.gui.basin;

/**
 * The <code>SetRloDirectionTask</code> class handles the update of the direction.
 *
 *
 */
class SetRloDirectionTask implements Runnable {
    /**
     * Shows the main or auxiliary direction label in the RLO direction combo.
     */
    final boolean mainDirection;
    final DamTopPanel dtp;

    /**
     * Constructs an <code>SetRloDirectionTask</code> for the given panel.
     * @param dtp The parent panel.
     * @param mainDirection Flag indicating if the direction is the main one.
     */
    SetRloDirectionTask(DamTopPanel dtp, boolean mainDirection) {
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
            dtp.levelDirectionCombo.setSelectedItem(hms.Messages.getString("RLO_DirectionMain"));
            dtp.levelDirectionCombo.setStoredValue(hms.Messages.getString("RLO_DirectionMain"));
        }
        else {
            dtp.levelDirectionCombo.setSelectedItem(hms.Messages.getString("RLO_DirectionAuxillary"));
            dtp.levelDirectionCombo.setStoredValue(hms.Messages.getString("RLO_DirectionAuxillary"));
        }
    }
}
