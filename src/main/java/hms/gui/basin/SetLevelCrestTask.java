package hms.gui.basin;

/**
 * The <code>SetLevelCrestTask</code> class is a task to update the crest elevation for the 
 * RLO element.
 *
 *
 */
class SetLevelCrestTask implements Runnable {
    final String s;
    /**
     * Runnable that writes a preformatted crest elevation into the RLO crest field.
     */
    final DamTopPanel dtp;

    /**
     * Constructs an <code>SetLevelCrestTask</code> for the given panel.
     * @param dtp The parent damTopPanel.
     * @param s The string to set.
     */
    SetLevelCrestTask(DamTopPanel dtp, String s) {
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
        dtp.levelCrestField.setDisplayValue(s);
    }
}
