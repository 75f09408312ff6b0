/*
 * Appends one numbered trial parameter node to the project tree node of the named trial, then
 * expands that trial node. The number is one more than the count of existing TRIAL_PARAMETER
 * children, and it is stored both in the label and as the node's data. If no trial node matches
 * the name, nothing changes. A null project tree throws from requireNonNull.
 */
package hms.gui.explorer;

import hms.Messages;
import hms.NodeType;
import hms.NodeUserObject;
import hms.model.project.ControlInfo;

import java.util.Objects;

import javax.swing.tree.TreePath;

/**
 * Adds a trial parameter node under the named trial node.
 */
public class AddTrialParameterAction extends ProjectTreeAction {

    private final String name;

    public AddTrialParameterAction(String name) {
        this.name = name;
    }

    @Override
    public void run() {
        // first find the trial node in the tree
        ProjectListTreeNode trialTreeNode = Objects.requireNonNull(getProjectTree()).findTrialNode(name);

        if (trialTreeNode != null) {
            ProjectListTreeModel model = (ProjectListTreeModel) getProjectTree().getModel();
            ControlInfo controlInfo = new ControlInfo();
            // Only children typed TRIAL_PARAMETER are counted, so other child types do not shift
            // the numbering.
            int count = countTrialParameters(trialTreeNode);

            // name trial parameter branch
            StringBuilder temp = new StringBuilder (Messages.getString("PE2_TrialParam"));

            // With two existing parameters, count is 2, so the label is the localized prefix
            // followed by " 3".
            temp.append(" ").append((count + 1));
            controlInfo.setName(temp.toString());
            // The same number is kept as data, matching how addParameterNodes numbers parameters
            // from 1.
            controlInfo.setData(count + 1);

            // create node for tree
            NodeUserObject ui = new NodeUserObject
                    (NodeType.TRIAL_PARAMETER, controlInfo);
            // Inserted at the current child count, so the new parameter always goes last rather
            // than in name order.
            model.insertNodeInto(
                    new ProjectListTreeNode(ui), trialTreeNode, trialTreeNode.getChildCount());

            // expand trial node
            TreePath trialPath = new TreePath(model.getPathToRoot(trialTreeNode));
            // The path from the root to the trial node is expanded so the new parameter is
            // visible.
            getProjectTree().expandPath(trialPath);
        }
    }

    private static int countTrialParameters(ProjectListTreeNode trialTreeNode) {
        int parameterCount = 0;
        int numberLeaves = trialTreeNode.getChildCount();
        for (int i = 0; i < numberLeaves; i++) {
            // Each child is cast to ProjectListTreeNode holding a NodeUserObject, so the trial
            // node must contain only such children.
            ProjectListTreeNode tmp = (ProjectListTreeNode) trialTreeNode.getChildAt(i);
            NodeUserObject nodeUserObject = (NodeUserObject) tmp.getUserObject();
            NodeType ce = nodeUserObject.getType();
            if (ce.equals(NodeType.TRIAL_PARAMETER))
                parameterCount++;
        }
        return parameterCount;
    }
}
