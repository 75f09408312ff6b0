/*
 * Runs on the Swing event thread after a rename started from the tree's cell editor and brings the
 * explorer tree in line with it. When the stored name differs from the new one, the node's user
 * object is replaced with a renamed NodeUserObject built from it, or the node is removed. Then,
 * when the first explorer tab is showing, the renamed item is looked up by its new name, selected
 * and scrolled into view.
 */
package hms.gui.explorer;

import hms.Hms;
import hms.NodeUserObject;
import hms.model.data.DataPaths;
import hms.model.data.grid.DataType;
import hms.model.data.gage.GageType;

import javax.swing.tree.TreePath;

class TreeRenameTask implements Runnable {
    final String newName;
    final TreeRenameCallback callback;

    TreeRenameTask(TreeRenameCallback treeRenameCallback, String str) {
        this.callback = treeRenameCallback;
        this.newName = str;
    }

    @Override // java.lang.Runnable
    public void run() {
        ProjectListTreeModel projectListTreeModel = (ProjectListTreeModel) this.callback.model;
        Object lastPathComponent = this.callback.path.getLastPathComponent();
        ProjectListTreeNode projectListTreeNode = (ProjectListTreeNode) lastPathComponent;
        NodeUserObject nodeUserObject = (NodeUserObject) projectListTreeNode.getUserObject();
        // The parent is read before any removal, because removeNodeFromParent takes the node out
        // of its parent and the basin-element lookup below still needs the parent's name.
        ProjectListTreeNode parentNode = (ProjectListTreeNode) projectListTreeNode.getParent();
        // Collator equality, not String.equals, decides whether the tree needs changing; the
        // selection step runs either way.
        if (!DataPaths.getCollator().equals(nodeUserObject.getItem().getName(), this.newName)) {
            if (projectListTreeNode.isBasinElement() || projectListTreeNode.isTerrain() || projectListTreeNode.isGrid() || projectListTreeNode.isPairedData() || projectListTreeNode.isGage() || projectListTreeNode.isControl()) {
                // Unlike ModelRenameTask, this fires no nodeChanged; the view is only revalidated
                // and repainted.
                NodeUserObject nodeUserObject2 = new NodeUserObject((NodeUserObject) projectListTreeNode.getUserObject());
                nodeUserObject2.getItem().setName(this.newName);
                projectListTreeNode.setUserObject(nodeUserObject2);
                ExplorerView explorerView = Hms.hmsFrame().getExplorer().getTree();
                explorerView.revalidate();
                explorerView.repaint();
            } else {
                // Other node kinds are taken out of the tree instead of being renamed.
                projectListTreeModel.removeNodeFromParent(projectListTreeNode);
            }
            // removeNodeFromParent throws IllegalArgumentException for a node with no parent, so a
            // node removed just above is skipped.
            if (projectListTreeNode.isObsolete() && projectListTreeNode.getParent() != null) {
                projectListTreeModel.removeNodeFromParent(projectListTreeNode);
            }
        }
        if (Hms.hmsFrame().getExplorer().getSelectedTabIndex() == 0) {
            ExplorerView explorerView2 = Hms.hmsFrame().getExplorer().getTree();
            ProjectListTreeNode projectListTreeNode2 = null;
            if (projectListTreeNode.isBasin()) {
                projectListTreeNode2 = explorerView2.findBasinNode(this.newName);
            } else if (projectListTreeNode.isBasinElement()) {
                projectListTreeNode2 = explorerView2.findBasinElementNode(((NodeUserObject) parentNode.getUserObject()).getItem().getName(), this.newName);
            } else if (projectListTreeNode.isMeteorology()) {
                projectListTreeNode2 = explorerView2.findMeteorologyNode(this.newName);
            } else if (projectListTreeNode.isControl()) {
                projectListTreeNode2 = explorerView2.findControlNode(this.newName);
            } else if (projectListTreeNode.isGage()) {
                // Gage, paired data and grid lookups also pass the subtype from the original user
                // object, read before it was replaced.
                projectListTreeNode2 = explorerView2.findGageNode(this.newName, (GageType) nodeUserObject.getItem().getSubType());
            } else if (projectListTreeNode.isPairedData()) {
                projectListTreeNode2 = explorerView2.findPairedDataNode(this.newName, (DataType) nodeUserObject.getItem().getSubType());
            } else if (projectListTreeNode.isGrid()) {
                projectListTreeNode2 = explorerView2.findGridNode(this.newName, (DataType) nodeUserObject.getItem().getSubType());
            } else if (projectListTreeNode.isTerrain()) {
                projectListTreeNode2 = explorerView2.findTerrainNode(this.newName);
            }
            // A null result leaves the current selection unchanged.
            if (projectListTreeNode2 != null) {
                TreePath treePath = new TreePath(projectListTreeModel.getPathToRoot(projectListTreeNode2));
                explorerView2.setSelectionPath(treePath);
                explorerView2.scrollPathToVisible(treePath);
            }
        }
    }
}
