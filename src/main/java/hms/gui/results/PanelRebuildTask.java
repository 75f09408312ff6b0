package hms.gui.results;

/*
 * Task which rebuilds the panel layout in the event dispatch thread.
 */
class PanelRebuildTask
        implements Runnable {
    final DepthAreaSummaryPanel panel;             // Panel to rebuild

    /**
     * Constructs the task for a given panel.
     *
     * @param panel Panel to target.
     */
    PanelRebuildTask(final DepthAreaSummaryPanel panel) {
        this.panel = panel;
    }

    /**
     * Rebuilds the panel's layout.
     */
    @Override
    public void run() {
        // Removes all children, then rebuilds them from the result store. Validate and repaint
        // make the new children appear.
        panel.removeAll();
        panel.buildLayout();
        panel.invalidate();
        panel.validate();
        panel.repaint();
    }
}
