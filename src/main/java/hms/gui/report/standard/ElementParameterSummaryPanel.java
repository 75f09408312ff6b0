/*
 * Shows a check-box tree for choosing element parameter tables. It has an All root, one node per
 * element type from the given map and, under each type, one node per parameter, all created with
 * the flag true. getSelectedParameters reads the tree back as a map from type name to selected
 * parameter names, and reset swaps the tree for an empty scroll pane.
 */
package hms.gui.report.standard;

import hms.gui.widgets.CheckBoxNodeData;
import hms.gui.widgets.CheckBoxTree;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Panel for selecting element parameter summary tables
 */
class ElementParameterSummaryPanel extends JPanel {
    private JPanel parametersPanel;
    private CheckBoxTree elementParametersTree;
    private JScrollPane elementParameterScrollPane;

    ElementParameterSummaryPanel(Map<String, List<String>> elementParameters) {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // Build element parameters tree
        CheckBoxNodeData rootData = new CheckBoxNodeData("All", true);
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(rootData);
        elementParametersTree = new CheckBoxTree(rootNode);

        for (String elementType : elementParameters.keySet()) {
            DefaultMutableTreeNode parent = elementParametersTree.addNode(
                    rootNode, elementType, true);
            for (String param : elementParameters.get(elementType)) {
                elementParametersTree.addNode(parent, param, true);
            }
        }
        // Expands the root so the element type rows are visible when the panel opens.
        elementParametersTree.expandRow(0);
        elementParametersTree.setOpaque(false);

        elementParameterScrollPane = new JScrollPane();
        elementParameterScrollPane.setBorder(null);
        elementParameterScrollPane.setViewportView(elementParametersTree);
        // Asks for room for the whole tree as built; this size is not updated if the tree changes
        // later.
        elementParameterScrollPane.setPreferredSize(elementParametersTree.getPreferredSize());
        elementParameterScrollPane.getVerticalScrollBar().setUnitIncrement(15);

        parametersPanel = new JPanel();
        parametersPanel.setBorder(BorderFactory.createTitledBorder("Element Parameter Summary Tables"));
        parametersPanel.setLayout(new BoxLayout(parametersPanel, BoxLayout.Y_AXIS));
        parametersPanel.add(elementParameterScrollPane);
        add(parametersPanel);
    }

    /**
     * resets the panel to it's default state
     */
    void reset(){
        // After this the tree field is null, so getSelectedParameters must not be called until a
        // new panel is built; the dialog prevents that by clearing its report data in the same
        // reset.
        elementParametersTree = null;
        elementParameterScrollPane = new JScrollPane();
        elementParameterScrollPane.setBorder(null);
        parametersPanel.removeAll();
        // Clearing the preferred size lets the layout size the panel from the empty scroll pane
        // again.
        parametersPanel.setPreferredSize(null);
        parametersPanel.add(elementParameterScrollPane);
        parametersPanel.revalidate();
        parametersPanel.repaint();
    }

    Map<String, List<String>> getSelectedParameters() {
        Map<String, List<String>> selected = new HashMap<>();
        // Type nodes sit at depth 1 under All, and the map gets one entry per node that
        // getSelectedNodes returns from them; the HashMap does not keep tree order.
        List<DefaultMutableTreeNode> children = elementParametersTree.getNodesAtDepth(1);

        List<DefaultMutableTreeNode> treeNodeList = elementParametersTree.getSelectedNodes(children);
        for (DefaultMutableTreeNode treeNode : treeNodeList) {
            var userObject = treeNode.getUserObject();
            if (!(userObject instanceof CheckBoxNodeData)) {
                throw new IllegalArgumentException("Not a CheckBoxNodeData type");
            }
            selected.put(((CheckBoxNodeData) userObject).getText(),
                    elementParametersTree.getSelectedNames(treeNode));
        }
        return selected;
    }

}
