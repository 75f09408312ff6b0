package hms.gui.workspace;

import hms.map.MapFrame;
import hms.model.basin.BasinProxy;

import java.beans.PropertyVetoException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Opens the map frame of a basin model on the desktop of the pane, filling the desktop, and
 * listens to it so that closing it by hand is reported to the pane.
 */
class OpenMapFrameTask implements Runnable {

    private static final Logger logger = Logger.getLogger(OpenMapFrameTask.class.getName());

    private final WorkspacePane pane;
    private final BasinProxy basin;

    /**
     * @param pane   the pane on whose desktop the map opens
     * @param basin  the basin model the map shows
     * @param target the pane that keeps the frame; the same pane
     */
    OpenMapFrameTask(WorkspacePane pane, BasinProxy basin, WorkspacePane target) {
        this.pane = target;
        this.basin = basin;
    }

    @Override
    public void run() {
        // A frame opened meanwhile, or a pane disposed meanwhile, leaves nothing to do.
        if (pane.mapFrame != null || pane.desktop == null) {
            return;
        }
        MapFrame frame = new MapFrame(basin);
        pane.mapFrame = frame;
        pane.mapListener = new PaneMapListener(pane, frame);
        pane.desktop.add(frame);
        frame.setVisible(true);
        try {
            frame.setMaximum(true);
            frame.setSelected(true);
        } catch (PropertyVetoException ex) {
            logger.log(Level.FINE, ex, ex::getMessage);
        }
    }
}
