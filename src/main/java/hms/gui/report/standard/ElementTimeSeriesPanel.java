/*
 * Shows a flat check-box tree of result names under an All root, all created with the flag false,
 * inside a titled panel with a fixed height of 320. An empty name list leaves the whole panel
 * blank. reset and getSelectedElements check that same list first, then return at once or give an
 * empty list.
 */
package hms.gui.report.standard;

import hms.gui.widgets.CheckBoxNodeData;
import hms.gui.widgets.CheckBoxTree;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Panel for selecting element time-series graphs
 */
class ElementTimeSeriesPanel extends JPanel {
    private JPanel resultsPanel;
    private CheckBoxTree timeSeriesGraphsTree;
    private JScrollPane timeSeriesScrollPane;
    /**
     * Kept so the later methods can tell whether the constructor built anything; with an empty
     * list every other field stays null.
     */
    private List<String> resultNames;

    ElementTimeSeriesPanel(List<String> resultNames) {
        this.resultNames = resultNames;

        if (resultNames.isEmpty()) return;

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // Build results tree
        CheckBoxNodeData rootData = new CheckBoxNodeData("All", false);
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(rootData);
        timeSeriesGraphsTree = new CheckBoxTree(rootNode);

        for (String name : resultNames) {
            timeSeriesGraphsTree.addNode(rootNode, name, false);
        }
        timeSeriesGraphsTree.expandRow(0);
        timeSeriesGraphsTree.setOpaque(false);

        timeSeriesScrollPane = new JScrollPane();
        timeSeriesScrollPane.setBorder(null);
        timeSeriesScrollPane.setViewportView(timeSeriesGraphsTree);
        timeSeriesScrollPane.setPreferredSize(timeSeriesGraphsTree.getPreferredSize());
        timeSeriesScrollPane.getVerticalScrollBar().setUnitIncrement(15);

        resultsPanel = new JPanel();
        resultsPanel.setBorder(BorderFactory.createTitledBorder("Element Time-Series Graphs"));
        resultsPanel.setLayout(new BoxLayout(resultsPanel, BoxLayout.Y_AXIS));
        // Width follows the tree while height is fixed, so a long list scrolls inside the panel
        // instead of stretching it.
        resultsPanel.setPreferredSize(new Dimension(timeSeriesScrollPane.getPreferredSize().width, 320));
        resultsPanel.add(timeSeriesScrollPane);
        add(resultsPanel);
    }

    /**
     * resets the panel to it's default state
     */
    void reset(){
        // With an empty list nothing was built, so there is nothing to clear.
        if (resultNames.isEmpty()) return;

        timeSeriesGraphsTree = null;
        timeSeriesScrollPane = new JScrollPane();
        timeSeriesScrollPane.setBorder(null);
        resultsPanel.removeAll();
        resultsPanel.setPreferredSize(null);
        resultsPanel.add(timeSeriesScrollPane);
        resultsPanel.revalidate();
        resultsPanel.repaint();
    }

    List<String> getSelectedElements() {
        if (resultNames.isEmpty()) {
            return new ArrayList<>();
        }
        // Collects from the model root, which holds every result name as a direct child.
        var obj = timeSeriesGraphsTree.getModel().getRoot();
        if (!(obj instanceof DefaultMutableTreeNode)) {
            throw new IllegalArgumentException("Not a DefaultMutableTreeNode");
        }
        return timeSeriesGraphsTree.getSelectedNames((DefaultMutableTreeNode) obj);
    }

}
