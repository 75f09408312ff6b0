/*
 * Inserts a named terrain node into the project tree under the "Terrain" branch, keeping siblings
 * in name order. Unlike the run and trial explorer actions, the branch is created whenever
 * findBranch returns null, and it is typed TERRAIN_MANAGER rather than UNDEFINED. The terrain node
 * carries only its name, with no extra data. Row 0 is expanded only if the root had no children
 * before the call.
 */
package hms.gui.explorer;

import hms.Messages;
import hms.NodeType;
import hms.NodeUserObject;
import hms.model.data.DataPaths;
import hms.model.project.ControlInfo;

/**
 * Adds a terrain node, and the terrain branch if missing, to the project tree.
 */
public class AddTerrainManagerAction  extends ProjectTreeAction{

	private String name;

	public AddTerrainManagerAction(String name) {
		this.name = name;
	}

	@Override
	public void run() {

        ProjectListTreeModel model = (ProjectListTreeModel) getTree().getModel();
        ProjectListTreeNode treeNode = (ProjectListTreeNode) model.getRoot();
        // Captured before the branch may be inserted, since that insertion would change the root's
        // child count.
        boolean expanded = false;
        if (treeNode.getChildCount() == 0)
			expanded = true;
		// add terrain branch to tree if missing
        if (getTree().findBranch(Messages.getString("PE1_Terrain")) == null) {
			//set terrain branch info
            ControlInfo terrainInfo = new ControlInfo();
            terrainInfo.setName(Messages.getString("PE1_Terrain"));
			//set terrain branch
            int position = getTree().getBranchIndex(terrainInfo.getName());
            // The branch goes at the index getBranchIndex returns for its label, so branches keep
            // their fixed order under the root.
            model.insertNodeInto(
                    new ProjectListTreeNode(new NodeUserObject
                            (NodeType.TERRAIN_MANAGER, terrainInfo)), treeNode, position);
		}
        // Re-read by label so both a newly created and an existing branch are used the same way.
        ProjectListTreeNode terrainNode = getTree().findBranch(Messages.getString("PE1_Terrain"));
		int numberLeaves = terrainNode.getChildCount();
		// Starts at the end. The loop moves the insertion point to the first child that the name
		// comparator ranks after the new name, so a name that sorts last or ties with the last
		// child is appended.
		int index = numberLeaves;
		for (int i = 0; i < numberLeaves; i++) {
            NodeUserObject nodeUserObject =
                    (NodeUserObject) ((ProjectListTreeNode) terrainNode.getChildAt(i)).getUserObject();
            if (DataPaths.getNameComparator().compare(name, nodeUserObject.getInfo().getName()) < 0) {
				index = i;
				break;
			}
		}
		//set terrain info
		ControlInfo controlInfo = new ControlInfo();
		controlInfo.setName(name);

		// create terrain node
		NodeUserObject ui = new NodeUserObject
				(NodeType.TERRAIN, controlInfo);
        // The node is built with the single-argument constructor, unlike the band action which
        // passes false.
        model.insertNodeInto(new ProjectListTreeNode(ui),  terrainNode, index);

		// expand tree
		if (expanded)
            getTree().expandRow(0);


	}

}
