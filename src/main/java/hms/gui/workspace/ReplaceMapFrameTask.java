package hms.gui.workspace;

import hms.model.basin.BasinProxy;

/**
 * Opens the map frame of another basin model after the previous frame was closed. The old frame
 * is already gone when the task runs; a frame that another task opened meanwhile is closed first.
 */
class ReplaceMapFrameTask implements Runnable {

    private final WorkspacePane pane;
    private final BasinProxy basin;

    /**
     * @param pane   the pane on whose desktop the map opens
     * @param basin  the basin model the new map shows
     * @param target the pane that keeps the frame; the same pane
     */
    ReplaceMapFrameTask(WorkspacePane pane, BasinProxy basin, WorkspacePane target) {
        this.pane = target;
        this.basin = basin;
    }

    @Override
    public void run() {
        if (pane.mapFrame != null) {
            pane.closeMapFrame(true);
        }
        new OpenMapFrameTask(pane, basin, pane).run();
    }
}
