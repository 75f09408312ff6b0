package hms.gui.results;

/**
 * Task which rebuilds the panel layout in the event dispatch thread.
 */
class PanelRefreshTask implements Runnable {
    final DepthAreaSummaryPanel panel;             // Panel to rebuild

    /**
     * Constructs the task for a specified panel.
     *
     * @param panel Panel to target.
     */
    PanelRefreshTask(final DepthAreaSummaryPanel panel) {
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
