/*
 * Inserts a named run node into the explorer tree under the "Runs" branch, keeping that branch's
 * children in name order. The branch is created only when the run manager holds exactly one run,
 * so the run must already be registered before run() executes, and the branch is then looked up
 * again by its label. Each run node carries a DataDisplayInfo of compute type RUN, keyed by the
 * run name. Row 0 is expanded afterwards only if the root had no children beforehand.
 */
package hms.gui.explorer;

import hms.Messages;
import hms.NodeType;
import hms.NodeUserObject;
import hms.gui.results.DataDisplayInfo;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.project.ComputeType;
import hms.model.project.ControlInfo;

/**
 * Adds a run node to the explorer tree.
 */
public class AddRunNodeAction  extends  ProjectTreeAction{

    private String name;



    public AddRunNodeAction(String name) {
        this.name = name;
    }

    @Override
    public void run() {

        // does Run branch exist?
        ExplorerTreeModel model = (ExplorerTreeModel) getExplorerTree().getModel();
        ExplorerNode treeNode = (ExplorerNode) model.getRoot();
        // The root's emptiness is read before any insertion, because adding the branch would make
        // the root non-empty and hide the first-use case.
        boolean expanded = false;
        if (treeNode.getChildCount() == 0)
            expanded = true;
        // add the run branch for the first run
        if (DataStore.getProject().getRunManager().getRuns().size() == 1) {
			//set run branch info
            ControlInfo trialInfo = new ControlInfo();
            trialInfo.setName(Messages.getString("PE3_Runs"));
			//set run branch
            int position = getExplorerTree().getBranchIndex(trialInfo.getName());
            // A count of exactly one means the run being added is the first, so the branch is
            // inserted at the position getBranchIndex picks for its label.
            model.insertNodeInto(
                    new ExplorerNode(new NodeUserObject
                            (NodeType.UNDEFINED, trialInfo)), treeNode, position);
		}
        // Looked up again by label so that a branch inserted just above is found as well as an
        // existing one.
        ExplorerNode runNode = getExplorerTree().findBranch(Messages.getString("PE3_Runs"));
        int numberLeaves = runNode.getChildCount();
        // Defaults to appending. The loop stops at the first child whose name sorts after the new
        // one. With children "A" and "C" and name "B", "B" against "A" is not below zero, "B"
        // against "C" is, so index becomes 1. Equal names go after the existing one.
        int index = numberLeaves;
        for (int i = 0; i < numberLeaves; i++) {
            NodeUserObject nodeUserObject =
                    (NodeUserObject) ((ExplorerNode) runNode.getChildAt(i)).getUserObject();
            if (DataPaths.getNameComparator().compare(name, nodeUserObject.getInfo().getName()) < 0) {
                index = i;
                break;
            }
        }
        //set run info
		ControlInfo controlInfo = new ControlInfo();
		controlInfo.setName(name);
		//set data display info
		DataDisplayInfo ddi = new DataDisplayInfo(ComputeType.RUN, name, "", "", "", null);
		// The display info holds only the compute type and run name. The other text fields are
		// empty and the last is null.
		controlInfo.setExtra(ddi);

		// create run node
		NodeUserObject ui = new NodeUserObject
				(NodeType.RUN, controlInfo);
		model.insertNodeInto(new ExplorerNode(ui), runNode, index);

		// expand tree
		if (expanded)
			getExplorerTree().expandRow(0);


	}


}
