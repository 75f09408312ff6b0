/*
 * Adds two distance-elevation tables to the project data store, builds a reach routed by
 * Muskingum-Cunge with an eight-point channel on the first table, and opens its tab. The tab shows
 * the reach's current choice; a new choice made in the combo box is reported as a change and is
 * written to the channel only by apply.
 */
package hms.gui.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.NodeType;
import hms.model.basin.BasinModel;
import hms.model.basin.ReachElement;
import hms.model.basin.RouteMethod;
import hms.model.basin.routing.ChannelRouting;
import hms.model.basin.routing.ChannelShape;
import hms.model.data.DataStore;
import hms.model.data.RatingTable;
import hms.model.data.grid.DataType;

import org.junit.jupiter.api.Test;

/**
 * A reach's Muskingum-Cunge tab: an eight-point channel takes its cross section from the
 * distance-elevation tables of the project, chosen in the tab.
 */
class BasinPanelTest {

    @Test
    void anEightPointChannelTakesTheCrossSectionChosenInTheTab() {
        // The tab's cross-section list is filled from the tables held in the data store, so both
        // tables must be added before the panel is built.
        DataStore.getDataSource().add(new RatingTable("Section A", DataType.DISTANCE_ELEVATION_TABLE));
        DataStore.getDataSource().add(new RatingTable("Section B", DataType.DISTANCE_ELEVATION_TABLE));
        BasinModel model = new BasinModel("Basin");
        ReachElement reach = new ReachElement(model);
        reach.setRouteMethod(RouteMethod.MUSKINGUM_CUNGE);
        ChannelRouting channel = (ChannelRouting) reach.getRoute();
        channel.setShape(ChannelShape.EIGHT_POINT);
        channel.setCrossSectionName("Section A");
        MuskingumCungePanel panel = new MuskingumCungePanel(reach, model);
        // The tab opens on the channel's own shape and cross section.
        assertEquals("HND_8pt_L", panel.shapeCombo.getSelectedItem());
        assertEquals("Section A", panel.crossSectionCombo.getSelectedItem());

        // Choosing the other table only changes the combo box; the channel keeps "Section A" until
        // apply is called.
        panel.crossSectionCombo.setSelectedItem("Section B");
        assertTrue(panel.hasChanges(NodeType.BASIN));
        assertTrue(panel.apply());
        assertEquals("Section B", channel.getCrossSectionName());
        assertEquals("Section B", panel.crossSectionCombo.getSelectedItem());
        // The panel is disposed once the checks are done.
        panel.dispose();
    }
}
