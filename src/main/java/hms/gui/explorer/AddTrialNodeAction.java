/*
 * Inserts a named optimization trial node into the explorer tree under the trial branch, ordered
 * by name among its siblings. The branch is created only when the optimization manager holds
 * exactly one analysis, so the analysis must already be registered before run() executes. The new
 * node is typed OPTIMIZATION_TRIAL and carries a DataDisplayInfo of compute type TRIAL keyed by
 * the trial name. Trial parameter children are not added here. Row 0 is expanded only if the root
 * was empty on entry.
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
 * Adds an optimization trial node to the explorer tree.
 */
public class AddTrialNodeAction extends ProjectTreeAction {

    private String name;

    public AddTrialNodeAction(String name) {
        this.name = name;
    }

    @Override
    public void run() {

        // does trial branch exist?
        ExplorerTreeModel model = (ExplorerTreeModel) getExplorerTree().getModel();
        ExplorerNode treeNode = (ExplorerNode) model.getRoot();
        boolean expanded = false;
        // Read before the branch insertion below, which would otherwise always make the root look
        // populated.
        if (treeNode.getChildCount() == 0)
            expanded = true;
        // add the trial branch for the first trial
        if (DataStore.getInstance().getOptimizationManager().getAnalyses().size() == 1) {
            //set trial info
            ControlInfo trialInfo = new ControlInfo();
            trialInfo.setName(Messages.getString("PE3_Trial"));
            //set trial
            int position = getExplorerTree().getBranchIndex(trialInfo.getName());
            // A count of one marks the first trial, so the branch is placed at the position
            // getBranchIndex gives for its label.
            model.insertNodeInto(
                    new ExplorerNode(new NodeUserObject
                            (NodeType.UNDEFINED, trialInfo)), treeNode, position);
        }
        // Fetched by label after the possible insertion so the same code path serves the first and
        // later trials.
        ExplorerNode trialNode = getExplorerTree().findBranch(Messages.getString("PE3_Trial"));
        int numberLeaves = trialNode.getChildCount();
        // Defaults to appending. For existing trials "T1" and "T3" and name "T2", the loop stops
        // at "T3", the first name the comparator ranks after "T2", giving index 1.
        int index = numberLeaves;
        for (int i = 0; i < numberLeaves; i++) {
            NodeUserObject nodeUserObject =
                    (NodeUserObject) ((ExplorerNode) trialNode.getChildAt(i)).getUserObject();
            if (DataPaths.getNameComparator().compare(name, nodeUserObject.getInfo().getName()) < 0) {
                index = i;
                break;
            }
        }
        //set trial info
        ControlInfo controlInfo = new ControlInfo();
        controlInfo.setName(name);
        // Only the compute type and trial name are set. The remaining text fields are empty and
        // the last argument is null.
        DataDisplayInfo ddi = new DataDisplayInfo(ComputeType.TRIAL, name, "", "", "", null);
        controlInfo.setExtra(ddi);

        // create trial node
        NodeUserObject ui = new NodeUserObject
                (NodeType.OPTIMIZATION_TRIAL, controlInfo);
        model.insertNodeInto(new ExplorerNode(ui), trialNode, index);

        // expand tree
        if (expanded)
            getExplorerTree().expandRow(0);


    }


}
