package hms.gui.explorer;

import hms.Hms;
import hms.gui.workspace.MainFrame;

/**
 * Shows a basin model's new name in the components tree, after the model was renamed.
 */
class RenameBasinNodeTask implements Runnable {

    private final String oldName;
    private final String newName;

    /**
     * @param basinName the basin model's name when the event arrived
     * @param oldName   the name before
     * @param newName   the name after
     */
    RenameBasinNodeTask(String basinName, String oldName, String newName) {
        this.oldName = oldName;
        this.newName = newName;
    }

    @Override
    public void run() {
        MainFrame frame = Hms.hmsFrame();
        if (frame != null) {
            frame.getExplorer().renameNode(frame.getExplorer().getTree().findBasinNode(oldName), newName);
        }
    }
}
