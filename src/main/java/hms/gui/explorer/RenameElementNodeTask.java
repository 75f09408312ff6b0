package hms.gui.explorer;

import hms.Hms;
import hms.gui.workspace.MainFrame;

/**
 * Shows an element's new name in the components tree, after the element was renamed.
 */
class RenameElementNodeTask implements Runnable {

    private final String basinName;
    private final String newName;
    private final String oldName;

    /**
     * @param basinName the name of the element's basin model
     * @param newName   the name after
     * @param oldName   the name before
     */
    RenameElementNodeTask(String basinName, String newName, String oldName) {
        this.basinName = basinName;
        this.newName = newName;
        this.oldName = oldName;
    }

    @Override
    public void run() {
        MainFrame frame = Hms.hmsFrame();
        if (frame != null) {
            frame.getExplorer().renameNode(
                    frame.getExplorer().getTree().findBasinElementNode(basinName, oldName), newName);
        }
    }
}
