package hms.gui.basin;

/**
 * The <code>SetRsdDirectionTask</code> class handles the update of the direction.
 *
 *
 */
class SetRsdDirectionTask implements Runnable {
    /**
     * Shows the main or auxiliary direction label in the RSD direction combo.
     */
    final boolean mainDirection;
    final DamTopPanel dtp;

    /**
     * Constructs an <code>SetRsdDirectionTask</code> for the given panel.
     * @param dtp The parent panel.
     * @param mainDirection Flag indicating if the direction is the main one.
     */
    SetRsdDirectionTask(DamTopPanel dtp, boolean mainDirection) {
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
            dtp.ratingDirectionCombo.setSelectedItem(hms.Messages.getString("RSD_DirectionMain"));
            dtp.ratingDirectionCombo.setStoredValue(hms.Messages.getString("RSD_DirectionMain"));
        } else {
            dtp.ratingDirectionCombo.setSelectedItem(hms.Messages.getString("RSD_DirectionAuxillary"));
            dtp.ratingDirectionCombo.setStoredValue(hms.Messages.getString("RSD_DirectionAuxillary"));
        }
    }
}
