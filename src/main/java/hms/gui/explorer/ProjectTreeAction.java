package hms.gui.explorer;

import hms.Hms;

/**
 * A change of the explorer's trees that runs on the event dispatch thread, after the model
 * changed. It reaches the trees through the main window's explorer.
 */
public abstract class ProjectTreeAction implements Runnable {

    /**
     * @return the explorer of the main window
     */
    ExplorerPanel getExplorer() {
        return Hms.hmsFrame().getExplorer();
    }

    /**
     * @return the tree of the project's components
     */
    ExplorerView getTree() {
        return getExplorer().getTree();
    }

    /**
     * @return the tree of the project's computes
     */
    ExplorerView getProjectTree() {
        return getExplorer().getComputeTree();
    }

    /**
     * @return the tree of the project's results
     */
    ExplorerTree getExplorerTree() {
        return getExplorer().getResultsTree();
    }
}
