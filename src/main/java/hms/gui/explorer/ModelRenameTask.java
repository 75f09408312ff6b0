/*
 * Runs on the Swing event thread after a model-driven rename and brings the explorer tree in line
 * with the new name. It reads the model and path held by its ModelRenameCallback. If the stored
 * name differs from the new one, it updates or drops the edited node. Then, when the first
 * explorer tab is showing, it finds the renamed item by its new name and selects and scrolls to
 * it.
 */
package hms.gui.explorer;

import hms.Hms;
import hms.NodeUserObject;
import hms.model.data.DataPaths;
import hms.model.data.grid.DataType;
import hms.model.data.gage.GageType;

import javax.swing.tree.TreePath;

class ModelRenameTask implements Runnable {
    final String newName;
    final ModelRenameCallback callback;

    ModelRenameTask(ModelRenameCallback modelRenameCallback, String str) {
        this.callback = modelRenameCallback;
        this.newName = str;
    }

    @Override // java.lang.Runnable
    public void run() {
        // The callback's model must be a ProjectListTreeModel and its path must end in a
        // ProjectListTreeNode, or these casts throw ClassCastException.
        ProjectListTreeModel projectListTreeModel = (ProjectListTreeModel) this.callback.model;
        Object lastPathComponent = this.callback.path.getLastPathComponent();
        ProjectListTreeNode projectListTreeNode = (ProjectListTreeNode) lastPathComponent;
        NodeUserObject nodeUserObject = (NodeUserObject) projectListTreeNode.getUserObject();
        // Equality comes from the shared collator rather than String.equals, so a name the
        // collator counts as equal leaves the tree untouched but still reaches the selection step.
        if (!DataPaths.getCollator().equals(nodeUserObject.getItem().getName(), this.newName)) {
            if (projectListTreeNode.isBasinElement() || projectListTreeNode.isTerrain() || projectListTreeNode.isGrid() || projectListTreeNode.isPairedData() || projectListTreeNode.isGage() || projectListTreeNode.isControl()) {
                // A new NodeUserObject built from the old one replaces it, so the node's user
                // object reference changes before nodeChanged tells listeners to redraw it.
                NodeUserObject nodeUserObject2 = new NodeUserObject((NodeUserObject) projectListTreeNode.getUserObject());
                nodeUserObject2.getItem().setName(this.newName);
                projectListTreeNode.setUserObject(nodeUserObject2);
                projectListTreeModel.nodeChanged(projectListTreeNode);
                ExplorerView explorerView = Hms.hmsFrame().getExplorer().getTree();
                explorerView.revalidate();
                explorerView.repaint();
            } else {
                // Node kinds outside the list above are removed from the tree rather than renamed
                // in place.
                projectListTreeModel.removeNodeFromParent(projectListTreeNode);
            }
            // The parent check matters because DefaultTreeModel.removeNodeFromParent throws
            // IllegalArgumentException for a node with no parent, such as one already removed in
            // the else branch.
            if (projectListTreeNode.isObsolete() && projectListTreeNode.getParent() != null) {
                projectListTreeModel.removeNodeFromParent(projectListTreeNode);
            }
        }
        if (Hms.hmsFrame().getExplorer().getSelectedTabIndex() == 0) {
            ExplorerView explorerView2 = Hms.hmsFrame().getExplorer().getTree();
            ProjectListTreeNode projectListTreeNode2 = null;
            if (projectListTreeNode.isBasin()) {
                projectListTreeNode2 = explorerView2.findBasinNode(this.newName);
            } else if (projectListTreeNode.isBasinElement() && projectListTreeNode.getParent() != null) {
                projectListTreeNode2 = explorerView2.findBasinElementNode(((NodeUserObject) ((ProjectListTreeNode) projectListTreeNode.getParent()).getUserObject()).getItem().getName(), this.newName);
            } else if (projectListTreeNode.isMeteorology()) {
                projectListTreeNode2 = explorerView2.findMeteorologyNode(this.newName);
            } else if (projectListTreeNode.isControl()) {
                projectListTreeNode2 = explorerView2.findControlNode(this.newName);
            } else if (projectListTreeNode.isGage()) {
                // The subtype read from nodeUserObject, captured before any replacement, narrows
                // the search to the right kind of gage.
                projectListTreeNode2 = explorerView2.findGageNode(this.newName, (GageType) nodeUserObject.getItem().getSubType());
            } else if (projectListTreeNode.isPairedData()) {
                projectListTreeNode2 = explorerView2.findPairedDataNode(this.newName, (DataType) nodeUserObject.getItem().getSubType());
            } else if (projectListTreeNode.isGrid()) {
                projectListTreeNode2 = explorerView2.findGridNode(this.newName, (DataType) nodeUserObject.getItem().getSubType());
            } else if (projectListTreeNode.isTerrain()) {
                projectListTreeNode2 = explorerView2.findTerrainNode(this.newName);
            }
            if (projectListTreeNode2 != null) {
                TreePath treePath = new TreePath(projectListTreeModel.getPathToRoot(projectListTreeNode2));
                explorerView2.setSelectionPath(treePath);
                explorerView2.scrollPathToVisible(treePath);
            }
        }
    }
}
