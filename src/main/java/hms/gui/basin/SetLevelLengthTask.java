package hms.gui.basin;

/**
 * The <code>SetLevelLengthTask</code> class is a task to update the length for the 
 * RLO element.
 *
 *
 */
class SetLevelLengthTask implements Runnable {
    final String s;
    /**
     * Runnable that writes a preformatted length into the RLO length field.
     */
    final DamTopPanel dtp;

    /**
     * Constructs an <code>SetLevelLengthTask</code> for the given panel.
     * @param dtp The parent damTopPanel.
     * @param s The string to set.
     */
    SetLevelLengthTask(DamTopPanel dtp, String s) {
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
        dtp.levelLengthField.setDisplayValue(s);
    }
}
