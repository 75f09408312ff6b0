/*
 * Adapts a node-edit notification into explorer-tree work: each name change queues a
 * ModelRenameTask on the Swing event thread, which reads the model and path stored here.
 */
package hms.gui.explorer;

import hms.util.task.NodeEditListener;
import hms.basin.task.NodeEditTarget;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

class ModelRenameCallback implements NodeEditListener, NodeEditTarget {
    TreeModel model;
    TreePath path;

    ModelRenameCallback(ProjectListTreeModel projectListTreeModel, TreeModel treeModel, TreePath treePath) {
        this.model = treeModel;
        this.path = treePath;
    }

    @Override
    public void nameChanged(String oldName, String newName) {
        // Deferred so that tree changes happen on the event thread.
        SwingUtilities.invokeLater(new ModelRenameTask(this, newName));
    }
}
