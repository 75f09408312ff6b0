package hms.gui.basin;

/**
 * The <code>SetTextTask</code> class is a task to update the name of the
 * element id.
 *
 *
 */
class SetTextTask implements Runnable {
    final String s;
    /**
     * Shows the element name in the dam top panel's name label.
     */
    final DamTopPanel dtp;

    /**
     * Constructs an <code>SetTextTask</code> for the given panel.
     * @param dtp The parent damTopPanel.
     * @param s The string to set.
     */
    SetTextTask(DamTopPanel dtp, String s) {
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
        dtp.elementNameValue.setText(s);
    }
}
