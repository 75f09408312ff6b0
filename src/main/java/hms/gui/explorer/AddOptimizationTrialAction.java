package hms.gui.explorer;

import hms.Messages;
import hms.NodeType;
import hms.NodeUserObject;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.optimization.OptimizationAnalysis;
import hms.model.optimization.OptimizationVariable;
import hms.model.project.ControlInfo;

import java.util.List;

/**
 * Adds an optimization trial node, with its trial parameter nodes, to the project tree.
 */
public class AddOptimizationTrialAction extends ProjectTreeAction {

    private final String name;

    public AddOptimizationTrialAction(String name) {
        this.name = name;
    }

    @Override
    public void run() {

        ProjectListTreeModel model = (ProjectListTreeModel) getProjectTree().getModel();
        ProjectListTreeNode treeNode = (ProjectListTreeNode) model.getRoot();
        // Captured before any insert: an empty root means this is the first node in the tree, so
        // row 0 is expanded at the end.
        boolean expanded = treeNode.getChildCount() == 0;
        // Find the "Trial" branch
        ProjectListTreeNode trialNode = getProjectTree().findBranch(Messages.getString("PE2_Trial"));
        if (trialNode == null) {
            // add "Trial branch"
            ControlInfo trialInfo = new ControlInfo();
            trialInfo.setName(Messages.getString("PE2_Trial"));
            int position = getProjectTree().getBranchIndex(trialInfo.getName());
            // The branch goes at getBranchPosition so branches keep their order; trialNode is
            // still null here, so the branch is looked up again afterwards.
            model.insertNodeInto(
                    new ProjectListTreeNode(new NodeUserObject
                            (NodeType.UNDEFINED, trialInfo)), treeNode, position);
        }
        // Now Really add the Trial node
        trialNode = getProjectTree().findBranch(Messages.getString("PE2_Trial"));
        // The default is the end, so an empty branch, or a name sorting after every sibling, is
        // appended.
        int numberLeaves = trialNode.getChildCount();
        int index = numberLeaves;
        for (int i = 0; i < numberLeaves; i++) {
            NodeUserObject nodeUserObject =
                    (NodeUserObject) ((ProjectListTreeNode) trialNode.getChildAt(i)).getUserObject();
            // Stops at the first sibling sorting after name. An equal name does not stop it, so
            // duplicates go after existing ones.
            if (DataPaths.getNameComparator().compare(name, nodeUserObject.getInfo().getName()) < 0) {
                index = i;
                break;
            }
        }
        // Create trial info
        ControlInfo controlInfo = new ControlInfo();
        controlInfo.setName(name);

        // Create Trial node
        ProjectListTreeNode trialTreeNode = new ProjectListTreeNode(new NodeUserObject(
                NodeType.OPTIMIZATION_TRIAL, controlInfo));

        // Create trial Variables
        OptimizationAnalysis oa = DataStore.getInstance().getOptimizationManager().getAnalysis(name);
        List<OptimizationVariable> vars = null;
        if (oa != null)
            vars = oa.getVariables();
        // The explorer finds the compute of a node, to select, edit and compute it, in its data.
        controlInfo.setExtra(oa);
        
        addParameterNodes(model, trialTreeNode, vars);
        // Insert trial node
        model.insertNodeInto(trialTreeNode, trialNode, index);

        // expand tree
        if (expanded)
            getProjectTree().expandRow(0);
    }

    /**
     * Adds a node for each parameter of a trial below the trial's node.
     *
     * @param model         the compute tree's model
     * @param trialTreeNode the trial's node
     * @param vars          the trial's variables, or null
     */
    static void addParameterNodes(ProjectListTreeModel model, ProjectListTreeNode trialTreeNode,
            List<OptimizationVariable> vars) {
        // Only the first variable's parameter is checked; with no analysis or no variables the
        // trial gets no parameter nodes.
        if (vars != null && !vars.isEmpty() && vars.getFirst().getParameter() != null) {
            // Numbered from 1, and the data holds the same number, so child i-1 is parameter i.
            for (int i = 1; i <= vars.size(); i++) {
                ControlInfo controlVarInfo = new ControlInfo();
                
                StringBuilder temp = new StringBuilder (Messages.getString("PE2_TrialParam"));
                temp.append(" ").append(i);
                controlVarInfo.setName(temp.toString());
                controlVarInfo.setData(i);
                model.insertNodeInto(
                        new ProjectListTreeNode(new NodeUserObject
                                (NodeType.TRIAL_PARAMETER, controlVarInfo)), trialTreeNode, trialTreeNode.getChildCount());
            }
        }
    }

}
