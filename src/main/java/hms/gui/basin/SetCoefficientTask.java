package hms.gui.basin;

/**
 * The <code>SetCoefficientTask</code> class is a task to update the coefficient field
 * of the spillway panel.
 *
 *
 */
class SetCoefficientTask implements Runnable {
    final String s;
    final SpillwayPanel sp;

    /**
     * Constructs an <code>SetCoefficientTask</code> for the given panel.
     * @param sp The parent spillwayPanel.
     * @param s The string to set.
     */
    SetCoefficientTask(SpillwayPanel sp, String s) {
        this.sp = sp;
        this.s = s;
    }

    /**
     * Sets the gui values.
     *
     */
    @Override
    public void run() {
        // An update queued before the panel is disposed does nothing.
        if (sp.disposed) return;
        sp.coefficientField.setDisplayValue(s);
    }
}
