package hms.gui.explorer;

import javax.swing.JTree;

/**
 * The tree of a project's results, whose nodes are {@link ExplorerNode}s in an
 * {@link ExplorerTreeModel}. A compute's node loads the results below it when it expands.
 */
class ExplorerTree extends JTree {

    /**
     * Create an empty tree; the explorer sets its model once a project is open.
     */
    ExplorerTree() {
        super((javax.swing.tree.TreeModel) null);
        setRootVisible(true);
        setShowsRootHandles(true);
        setCellRenderer(new ProjectListTreeCellRenderer());
    }

    /**
     * @param label the branch's text
     * @return the branch below the root, or null
     */
    ExplorerNode findBranch(String label) {
        return getModel() != null && getModel().getRoot() instanceof ExplorerNode root
                ? root.findChild(label) : null;
    }

    /**
     * @param label the text of a new branch
     * @return where the branch goes below the root so that the branches keep their order
     */
    int getBranchIndex(String label) {
        return getModel() != null && getModel().getRoot() instanceof ExplorerNode root
                ? ExplorerView.branchIndex(root, label) : 0;
    }
}
