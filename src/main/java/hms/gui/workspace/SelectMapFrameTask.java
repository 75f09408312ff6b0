package hms.gui.workspace;

import java.beans.PropertyVetoException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Brings the open map frame to the front and selects it.
 */
class SelectMapFrameTask implements Runnable {

    private final WorkspacePane pane;

    /**
     * @param pane the pane that holds the map frame
     */
    SelectMapFrameTask(WorkspacePane pane) {
        this.pane = pane;
    }

    @Override
    public void run() {
        // The frame may have been closed while the task waited.
        if (pane.mapFrame == null) {
            return;
        }
        try {
            pane.mapFrame.moveToFront();
            pane.mapFrame.setSelected(true);
        } catch (PropertyVetoException ex) {
            Logger.getAnonymousLogger().log(Level.FINE, ex, ex::getMessage);
        }
    }
}
