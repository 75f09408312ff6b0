package hms.gui.basin;

/**
 * The <code>SetFlowTask</code> class is a task to update the flow field
 * of the spillway panel.
 *
 *
 */
class SetFlowTask implements Runnable {
    /**
     * Runnable that writes a preformatted string into the spillway panel's flow field.
     */
    final String s;
    final SpillwayPanel sp;

    /**
     * Constructs an <code>SetFlowTask</code> for the given panel.
     * @param sp The parent spillwayPanel.
     * @param s The string to set.
     */
    SetFlowTask(SpillwayPanel sp, String s) {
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
        sp.flowField.setDisplayValue(s);
    }
}
