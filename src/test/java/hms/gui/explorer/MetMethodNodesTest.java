package hms.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.NodeType;
import hms.NodeUserObject;
import hms.TemporaryHomeTest;
import hms.model.ProjectManager;
import hms.model.met.MeteorologicModel;
import hms.model.met.radiation.shortwave.ShortwaveMethodType;
import hms.model.project.ControlInfo;

import org.junit.jupiter.api.Test;

/**
 * The method nodes the explorer lays out below a meteorologic model's node.
 */
class MetMethodNodesTest extends TemporaryHomeTest {

    /** Hargreaves shortwave, which needs the meridian of its time zone, has a node to edit it. */
    @Test
    void hargreavesShortwaveHasANode() {
        ProjectManager manager = new ProjectManager(false);
        MeteorologicModel model = manager.createProject("Creek", home.resolve("Creek").toString(), "")
                .createNewMet("Sun", "", false).acquireModel();
        model.setShortwaveMethod(ShortwaveMethodType.HARGREAVES);
        ProjectListTreeNode metNode = new ProjectListTreeNode(new NodeUserObject(NodeType.MET,
                new ControlInfo("Sun", "", "")));
        ProjectListTreeModel tree = new ProjectListTreeModel(metNode);

        ExplorerTreeBuilder.addMetMethodNodes(model, tree, metNode, "");
        assertEquals(NodeType.SHORTWAVE_SUBBASIN, metNode.getChildNodes().getFirst().getType());
        manager.closeProject();
    }
}
