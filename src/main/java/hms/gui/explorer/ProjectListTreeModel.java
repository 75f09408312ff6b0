/*
 * Tree model for the project explorer that turns edits from the tree's cell editor into renames. A
 * String value is trimmed and checked against the node's siblings. If the collator finds it
 * differs from the current name, it is passed to ExplorerTreeBuilder.applyNodeEdit with a
 * ModelRenameCallback, and the result decides whether the new or old name is written back. Other
 * values replace the node's user object outright.
 */
package hms.gui.explorer;

import hms.NodeUserObject;
import hms.model.data.DataPaths;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

class ProjectListTreeModel extends DefaultTreeModel {
    ProjectListTreeModel(TreeNode treeNode) {
        super(treeNode);
    }

    @Override // javax.swing.tree.DefaultTreeModel
    public void valueForPathChanged(TreePath treePath, Object value) {
        ProjectListTreeNode projectListTreeNode = (ProjectListTreeNode) treePath.getLastPathComponent();
        NodeUserObject nodeUserObject = (NodeUserObject) projectListTreeNode.getUserObject();
        String oldName = nodeUserObject.getItem().getName();
        String trim = value.toString().trim();
        if (projectListTreeNode.getParent() instanceof ProjectListTreeNode) {
            // If another child of the same parent already has the trimmed name, the edit is
            // dropped silently, with no rename and no nodeChanged.
            ProjectListTreeNode existing = ((ProjectListTreeNode) projectListTreeNode.getParent()).findChild(trim);
            if (existing != null && existing != projectListTreeNode) {
                return;
            }
        }
        if (value instanceof String) {
            // A name equal under the collator skips the rename; nodeChanged still runs so the row
            // repaints.
            if (DataPaths.getCollator().compare(trim, oldName) != 0) {
                if (tryRename(treePath, oldName, trim)) {
                    if (value instanceof NodeUserObject) {
                        projectListTreeNode.setUserObject(value);
                    } else {
                        nodeUserObject.getItem().setName(trim);
                    }
                } else if (value instanceof NodeUserObject) {
                    NodeUserObject nodeUserObject2 = new NodeUserObject((NodeUserObject) value);
                    nodeUserObject2.getItem().setName(oldName);
                    projectListTreeNode.setUserObject(nodeUserObject2);
                } else {
                    nodeUserObject.getItem().setName(oldName);
                }
            }
            nodeChanged(projectListTreeNode);
            return;
        }
        // Non-String values become the node's user object as they are.
        projectListTreeNode.setUserObject(value);
        nodeChanged(projectListTreeNode);
    }

    private boolean tryRename(TreePath treePath, String oldName, String newName) {
        return ExplorerTreeBuilder.applyNodeEdit(new ModelRenameCallback(this, this, treePath), treePath, oldName, newName);
    }
}
