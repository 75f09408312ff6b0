package hms.gui.basin;

/**
 * The <code>SetNonLevelCoefTask</code> class is a task to update the coefficient for the 
 * RNO element.
 *
 *
 */
class SetNonLevelCoefTask implements Runnable {
    final String s;
    /**
     * Runnable that writes a preformatted coefficient into the RNO coefficient field.
     */
    final DamTopPanel dtp;

    /**
     * Constructs an <code>SetNonLevelCoefTask</code> for the given panel.
     * @param dtp The parent damTopPanel.
     * @param s The string to set.
     */
    SetNonLevelCoefTask(DamTopPanel dtp, String s) {
        this.dtp = dtp;
        this.s = s;
    }

    /**
     * Sets the gui values.
     *
     */
    @Override
    public void run() {
        // An update queued before the panel is disposed does nothing.
        if (dtp.disposed) return;
        dtp.nonLevelCoefField.setDisplayValue(s);
    }
}
