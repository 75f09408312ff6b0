package hms.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import hms.NodeType;
import hms.NodeUserObject;
import hms.model.data.gage.GageType;
import hms.model.data.grid.DataType;
import hms.model.project.ControlInfo;

import org.junit.jupiter.api.Test;

/**
 * The components tree as the explorer builds it: branches in their fixed order, items sorted by
 * name, and the finders that the rename and add actions use to reach a node.
 */
class ExplorerViewTest {

    private static ProjectListTreeNode node(String name, NodeType type) {
        return new ProjectListTreeNode(new NodeUserObject(type, new ControlInfo(name, "", "")));
    }

    private static ExplorerView view() {
        ExplorerView view = new ExplorerView();
        view.setModel(new ProjectListTreeModel(node("Project", NodeType.PROJECT)));
        return view;
    }

    @Test
    void branchesKeepTheirOrderAndItemsSortByName() {
        ExplorerView view = view();
        ProjectListTreeNode root = view.rootNode();
        ProjectListTreeModel model = view.projectModel();
        model.insertNodeInto(node(ExplorerView.CONTROL_FOLDER, NodeType.UNDEFINED), root,
                view.getBranchIndex(ExplorerView.CONTROL_FOLDER));
        model.insertNodeInto(node(ExplorerView.BASIN_FOLDER, NodeType.BASIN_MANAGER), root,
                view.getBranchIndex(ExplorerView.BASIN_FOLDER));
        // A folder that comes before both goes first, whatever the order it was added in.
        model.insertNodeInto(node(ExplorerView.TERRAIN_FOLDER, NodeType.TERRAIN_MANAGER), root,
                view.getBranchIndex(ExplorerView.TERRAIN_FOLDER));
        assertEquals(ExplorerView.TERRAIN_FOLDER, root.getChildNodes().get(0).getName());
        assertEquals(ExplorerView.BASIN_FOLDER, root.getChildNodes().get(1).getName());
        assertEquals(ExplorerView.CONTROL_FOLDER, root.getChildNodes().get(2).getName());

        ProjectListTreeNode basins = view.findBranch(ExplorerView.BASIN_FOLDER);
        view.insertNode(node("Gamma", NodeType.BASIN), basins);
        view.insertNode(node("Alpha", NodeType.BASIN), basins);
        view.insertNode(node("Beta", NodeType.BASIN), basins);
        assertEquals("Alpha", basins.getChildNodes().get(0).getName());
        assertEquals("Beta", basins.getChildNodes().get(1).getName());
        assertEquals("Gamma", basins.getChildNodes().get(2).getName());

        ProjectListTreeNode beta = view.findBasinNode("Beta");
        view.insertNode(node("Reach-1", NodeType.REACH), beta);
        assertSame(beta.getChildAt(0), view.findBasinElementNode("Beta", "Reach-1"));
        assertSame(beta, ((ProjectListTreeNode) beta.getChildAt(0)).childOfType(NodeType.BASIN));
        assertNull(view.findBasinElementNode("Alpha", "Reach-1"));
    }

    @Test
    void dataItemsAreFoundInTheFolderOfTheirKind() {
        ExplorerView view = view();
        ProjectListTreeNode flows = view.findParentNode(DataType.STORAGE_OUTFLOW_TABLE);
        // The folder is made once, with the branch above it, and found again after that.
        assertSame(flows, view.findParentNode(DataType.STORAGE_OUTFLOW_TABLE));
        assertEquals(NodeType.SD_FUNCTION, flows.getType());
        view.insertNode(node("Table 1", NodeType.PAIRED_DATA_TABLE), flows);
        assertSame(flows.getChildAt(0), view.findPairedDataNode("Table 1", DataType.STORAGE_OUTFLOW_TABLE));
        // The same name of another kind is another table.
        assertNull(view.findPairedDataNode("Table 1", DataType.ELEVATION_STORAGE_TABLE));
        assertNull(view.findGageNode("Table 1", GageType.FLOW_GAGE));
    }

    /** Every kind of grid the project may hold has a folder of its own. */
    @Test
    void everyKindOfGridHasItsFolder() {
        for (DataType type : DataType.values()) {
            if (!type.isPairedData() && type != DataType.UNKNOWN) {
                assertEquals(type, ExplorerView.gridGroup(type).getGridType());
            }
        }
    }
}
