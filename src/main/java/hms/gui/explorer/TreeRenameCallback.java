/*
 * Editor-side counterpart of ModelRenameCallback: it keeps the tree model and path of an edited
 * node and, on each name change, queues a TreeRenameTask on the Swing event thread.
 */
package hms.gui.explorer;

import hms.util.task.NodeEditListener;
import hms.basin.task.NodeEditTarget;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

class TreeRenameCallback implements NodeEditListener, NodeEditTarget {
    final TreeModel model;
    final TreePath path;

    TreeRenameCallback(TreeModel treeModel, TreePath treePath) {
        this.model = treeModel;
        this.path = treePath;
    }

    @Override
    public void nameChanged(String oldName, String newName) {
        SwingUtilities.invokeLater(new TreeRenameTask(this, newName));
    }
}
