package hms.gui.explorer;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Tree model of the results tree, whose nodes are {@link ExplorerNode}s. Results are not renamed
 * in the tree, so the model holds no rename logic.
 */
class ExplorerTreeModel extends DefaultTreeModel {

    /**
     * @param root the root node
     */
    ExplorerTreeModel(TreeNode root) {
        super(root);
    }
}
