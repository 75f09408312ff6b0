package hms.gui.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.NodeType;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;
import hms.model.basin.lag.LagMethod;
import hms.model.basin.transform.SGraphTransform;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataStore;
import hms.model.data.RatingTable;
import hms.model.data.grid.DataType;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * A subbasin's S-graph transform tab: the lag method and the S-graph, a percent table of the
 * project, are chosen in the tab, and a percent table added to the project is offered at once.
 */
class SGraphTransformPanelTest {

    @Test
    void theLagMethodAndTheSGraphChosenReachTheTransform() throws Exception {
        DataStore.pairedData().add(new RatingTable("Graph A", DataType.PERCENT_TABLE));
        BasinModel model = new BasinModel("Basin");
        Subbasin subbasin = new Subbasin(model);
        subbasin.setTransformMethod(TransformMethod.S_GRAPH_TRANSFORM);
        SGraphTransform transform = (SGraphTransform) subbasin.getTransform();
        SGraphTransformPanel panel = new SGraphTransformPanel(subbasin, model);

        DataStore.pairedData().add(new RatingTable("Graph B", DataType.PERCENT_TABLE));
        SwingUtilities.invokeAndWait(() -> { });
        panel.list.setSelectedItem("Graph B");
        panel.methodCombo.setSelectedIndex(1);
        assertTrue(panel.hasChanges(NodeType.BASIN));
        assertTrue(panel.apply());
        assertEquals("Graph B", transform.getSGraph());
        assertEquals(LagMethod.MARICOPA, transform.getLagMethod());
        assertTrue(subbasin.isModified());
        panel.release();
    }
}
