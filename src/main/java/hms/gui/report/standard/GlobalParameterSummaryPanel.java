/*
 * Shows a check-box tree for choosing global parameter tables. It has an All root, one node per
 * parameter type from the given map and one child per parameter beneath it, all created with the
 * flag true. getSelectedParameters maps each type node that getSelectedNodes returns to the names
 * picked under it. reset replaces the tree with an empty scroll pane.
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
 * Panel for selecting global parameter summary tables
 */
class GlobalParameterSummaryPanel extends JPanel {
    private JPanel parametersPanel;
    private JScrollPane scrollPane;
    private CheckBoxTree globalParametersTree;

    GlobalParameterSummaryPanel(Map<String, List<String>> globalParameters) {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // Build global parameters tree
        CheckBoxNodeData rootData = new CheckBoxNodeData("All", true);
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(rootData);
        globalParametersTree = new CheckBoxTree(rootNode);

        // Tree order follows the map's iteration order; each key becomes a type node and its list
        // becomes that node's children.
        for (String parameterType : globalParameters.keySet()) {
            DefaultMutableTreeNode parent = globalParametersTree.addNode(
                    rootNode, parameterType, true);
            for (String param : globalParameters.get(parameterType)) {
                globalParametersTree.addNode(parent, param, true);
            }
        }
        globalParametersTree.expandRow(0);
        globalParametersTree.setOpaque(false);

        scrollPane = new JScrollPane();
        scrollPane.setBorder(null);
        scrollPane.setViewportView(globalParametersTree);
        // Asks for room for the whole tree as built; later tree changes do not update this size.
        scrollPane.setPreferredSize(globalParametersTree.getPreferredSize());
        scrollPane.getVerticalScrollBar().setUnitIncrement(15);

        parametersPanel = new JPanel();
        parametersPanel.setBorder(BorderFactory.createTitledBorder("Global Parameter Summary Tables"));
        parametersPanel.setLayout(new BoxLayout(parametersPanel, BoxLayout.Y_AXIS));
        parametersPanel.add(scrollPane);
        add(parametersPanel);
    }

    /**
     * resets the panel to it's default state
     */
    void reset(){
        // Leaves the tree field null, so getSelectedParameters cannot be used again until a new
        // panel is built.
        globalParametersTree = null;
        scrollPane = new JScrollPane();
        scrollPane.setBorder(null);
        parametersPanel.removeAll();
        parametersPanel.setPreferredSize(null);
        parametersPanel.add(scrollPane);
        parametersPanel.revalidate();
        parametersPanel.repaint();
    }

    Map<String, List<String>> getSelectedParameters() {
        Map<String, List<String>> selected = new HashMap<>();
        // Type nodes are at depth 1 under All; the parameter names under each are then gathered by
        // getSelectedNames.
        List<DefaultMutableTreeNode> children = globalParametersTree.getNodesAtDepth(1);

        List<DefaultMutableTreeNode> list = globalParametersTree.getSelectedNodes(children);
        for (DefaultMutableTreeNode treeNode : list) {
            Object userObject = treeNode.getUserObject();
            if (!(userObject instanceof CheckBoxNodeData)) {
                throw new IllegalArgumentException("Not a CheckBoxNodeData");
            }
            selected.put(((CheckBoxNodeData)userObject).getText(),
                    globalParametersTree.getSelectedNames(treeNode));
        }
        return selected;
    }
}
