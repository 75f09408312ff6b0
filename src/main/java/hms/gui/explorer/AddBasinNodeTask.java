package hms.gui.explorer;

import hms.NodeType;
import hms.Messages;
import hms.NodeUserObject;
import hms.model.basin.BasinProxy;
import hms.model.data.DataPaths;
import hms.model.project.ControlInfo;

/**
 * Inserts a node for a newly added basin under the basin manager node, creating that manager node
 * if it is missing, and then starts listening to the basin.
 */
public class AddBasinNodeTask extends ProjectTreeAction {
    private BasinProxy basin;

    /**
     * Run as an immediate task to add a basin node to the tree.
     *
     * @param basin Basin that has just been added.
     */
    public AddBasinNodeTask(final BasinProxy basin) {
        super();
        this.basin = basin;
    }

    @Override
    public void run() {
        final ProjectListTreeModel treeModel = (ProjectListTreeModel) getTree().getModel();
        final ProjectListTreeNode parent = (ProjectListTreeNode) treeModel.getRoot();

        // The tree is empty when the first basin is added.
        // We must expand this node after we add the basin.
        boolean expandTree = false;
        // Checked before the manager node is inserted, because that insertion makes the root
        // non-empty.
        if (parent.getChildCount() == 0) {
            expandTree = true;
        }

        // If we need to create the basins catchall node
        if (getTree().findBranch(Messages.getString("PE1_Basin")) == null) {
            // Create and insert the tree node
            final ControlInfo info = new ControlInfo();
            info.setName(Messages.getString("PE1_Basin"));
            treeModel.insertNodeInto(
                    new ProjectListTreeNode(new NodeUserObject(NodeType.BASIN_MANAGER, info)),
                    parent, getTree().getBranchIndex(info.getName()));
        }

        // Find the index for the new subnode
        final ProjectListTreeNode basinMGR = getTree().findBranch(Messages.getString("PE1_Basin"));
        final int childCount = basinMGR.getChildCount();
        int idx = childCount; // default to end of list

        // Stops at the first child whose name collates after the new one, which keeps the children
        // sorted. Example: with children Alpha and Gamma, Beta gets index 1 and Zeta stays at 2,
        // the end. An equal name goes after its match.
        for (int i = 0; i < childCount; i++) {
            final ProjectListTreeNode grandKid = (ProjectListTreeNode) basinMGR.getChildAt(i);
            final NodeUserObject obj = (NodeUserObject) grandKid.getUserObject();

            if (DataPaths.getCollator().compare(basin.readName(), obj.getInfo().getName()) < 0) {
                idx = i;
                break;
            }
        }

        // Create the new node and insert it into the tree
        final ControlInfo basinInfo = new ControlInfo();
        basinInfo.setName(basin.readName());

        final NodeUserObject userObject =
                new NodeUserObject(NodeType.BASIN, basinInfo);
        final ProjectListTreeNode basinNode = new ProjectListTreeNode(userObject);
        treeModel.insertNodeInto(basinNode, basinMGR, idx);

        if (expandTree) {
            // Expand the top of the tree
            getTree().expandRow(0);
        }

        // Add the basin listener
        getExplorer().addBasinListener(basin);
    }
}
