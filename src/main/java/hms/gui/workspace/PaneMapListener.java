package hms.gui.workspace;

import hms.map.MapFrame;

import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Listens to the open map frame. A frame closed by hand is torn down by the pane as well, so that
 * the pane does not keep a closed frame.
 */
class PaneMapListener extends InternalFrameAdapter {

    private WorkspacePane pane;
    private MapFrame frame;

    /**
     * @param pane  the pane that holds the frame
     * @param frame the map frame
     */
    PaneMapListener(WorkspacePane pane, MapFrame frame) {
        this.pane = pane;
        this.frame = frame;
        frame.addInternalFrameListener(this);
    }

    @Override
    public void internalFrameClosing(InternalFrameEvent e) {
        // Queued, because the pane disposes the frame that is sending this event.
        WorkspacePane target = pane;
        if (target != null && target.mapFrame == frame) {
            SwingUtilities.invokeLater(new CloseMapFrameTask(target));
        }
    }

    /**
     * Release references before setting out of scope.
     */
    void release() {
        if (frame != null) {
            frame.removeInternalFrameListener(this);
        }
        frame = null;
        pane = null;
    }
}
