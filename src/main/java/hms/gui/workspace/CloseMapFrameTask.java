package hms.gui.workspace;

/**
 * Closes the map frame of the pane on the event dispatch thread.
 */
class CloseMapFrameTask implements Runnable {

    private final WorkspacePane pane;

    /**
     * @param pane the pane whose map frame is closed
     */
    CloseMapFrameTask(WorkspacePane pane) {
        this.pane = pane;
    }

    @Override
    public void run() {
        pane.closeMapFrame(true);
    }
}
