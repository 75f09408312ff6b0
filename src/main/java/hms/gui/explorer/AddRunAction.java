package hms.gui.explorer;

import hms.Messages;
import hms.NodeType;
import hms.NodeUserObject;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.project.ControlInfo;

/**
 * Adds a run node to the project tree.
 */
public class AddRunAction  extends  ProjectTreeAction{

    private String name;

    public AddRunAction(String name) {
        this.name = name;
    }

    @Override
    public void run() {

        // does Run branch exist?
        ProjectListTreeModel model = (ProjectListTreeModel) getProjectTree().getModel();
        ProjectListTreeNode treeNode = (ProjectListTreeNode) model.getRoot();
        // Taken before inserting: only a tree that started empty gets row 0 expanded.
        boolean expanded = false;
        if (treeNode.getChildCount() == 0)
            expanded = true;
        // add run data to tree
        ProjectListTreeNode runNode = getProjectTree().findBranch(Messages.getString("PE2_Run"));

        if (runNode == null) {
			//set run branch info
            ControlInfo trialInfo = new ControlInfo();
            trialInfo.setName(Messages.getString("PE2_Run"));
			//set run branch
            int position = getProjectTree().getBranchIndex(trialInfo.getName());
            // Inserted at getBranchPosition so branches keep their order; runNode is still null,
            // so it is looked up again below.
            model.insertNodeInto(
                    new ProjectListTreeNode(new NodeUserObject
                            (NodeType.UNDEFINED, trialInfo)), treeNode, position);
		}
        // Picks up the branch that may have just been inserted.
        runNode = getProjectTree().findBranch(Messages.getString("PE2_Run"));
        int numberLeaves = runNode.getChildCount();
        int index = numberLeaves;
        for (int i = 0; i < numberLeaves; i++) {
            NodeUserObject nodeUserObject =
                    (NodeUserObject) ((ProjectListTreeNode) runNode.getChildAt(i)).getUserObject();
            // The first sibling sorting after name sets the index; with none, or an empty branch,
            // the run is appended.
            if (DataPaths.getNameComparator().compare(name, nodeUserObject.getInfo().getName()) < 0) {
                index = i;
                break;
            }
        }
        //set run info
		ControlInfo controlInfo = new ControlInfo();
		controlInfo.setName(name);
		// The explorer finds the compute of a node, to select, edit and compute it, in its data.
		controlInfo.setExtra(DataStore.getProject().getRunManager().getRun(name));

		// create run node
		NodeUserObject ui = new NodeUserObject
				(NodeType.RUN, controlInfo);
		model.insertNodeInto(new ProjectListTreeNode(ui), runNode, index);

		// expand tree
		if (expanded)
			getProjectTree().expandRow(0);


	}

}
