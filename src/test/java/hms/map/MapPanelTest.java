package hms.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.map.LocalRect;

import hms.model.basin.BasinProxy;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.Junction;
import hms.model.basin.ReachElement;
import hms.model.basin.Subbasin;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.GeometryFactory;

/**
 * Hit testing and selection on the basin map: a subbasin whose area holds a junction.
 */
class MapPanelTest {

    private MapPanel panel;
    private Subbasin subbasin;
    private Junction junction;

    @BeforeEach
    void setUp() {
        BasinModel model = new BasinModel("Test");
        subbasin = new Subbasin(model);
        subbasin.setName("Sub-1");
        subbasin.setGeometry(new GeometryFactory().toGeometry(new Envelope(0.0, 100.0, 0.0, 100.0)));
        subbasin.getLocation().setCanvasPosition(50.0, 50.0);
        junction = new Junction(model);
        junction.setName("J-1");
        junction.getLocation().setCanvasPosition(80.0, 80.0);
        model.registerElements(List.of(subbasin, junction));

        panel = new MapPanel(new BasinProxy(model));
        panel.getViewport().setViewRect(new LocalRect(0, 0, 200, 200));
        panel.zoomTo(new Envelope(new Coordinate(-50.0, -50.0), new Coordinate(150.0, 150.0)));
    }

    private Point screen(double x, double y) {
        Point2D pt = panel.modelToScreen(x, y, null);
        return new Point((int) Math.round(pt.getX()), (int) Math.round(pt.getY()));
    }

    /**
     * A symbol is hit before the area under it; the area is hit away from symbols, and nothing
     * outside it.
     */
    @Test
    void elementAtPrefersSymbolOverArea() {
        assertSame(junction, panel.elementAt(screen(80.0, 80.0)));
        assertSame(subbasin, panel.elementAt(screen(20.0, 20.0)));
        assertNull(panel.elementAt(screen(130.0, 20.0)));
        // North up: the junction, north east of the center, is drawn up and right of it.
        Point center = screen(50.0, 50.0);
        Point j = screen(80.0, 80.0);
        assertTrue(j.x > center.x && j.y < center.y);
    }

    /**
     * A plain click selects only the element, shift adds one, control toggles one, and a click
     * on nothing clears the selection.
     */
    @Test
    void selectionFollowsModifiers() {
        panel.selectElement(subbasin, 0);
        assertEquals(List.of(subbasin), panel.getSelection());

        panel.selectElement(junction, InputEvent.SHIFT_DOWN_MASK);
        assertEquals(Set.<BasinElement>of(subbasin, junction), Set.copyOf(panel.getSelection()));

        panel.selectElement(subbasin, InputEvent.CTRL_DOWN_MASK);
        assertFalse(panel.isSelected(subbasin));
        assertTrue(panel.isSelected(junction));

        panel.selectElement(junction, 0);
        assertEquals(List.of(junction), panel.getSelection());

        panel.selectElement(null, 0);
        assertTrue(panel.getSelection().isEmpty());
    }

    /**
     * The first paint fits the view to the outlets, all there is; once the basin outgrows them,
     * as delineation adds subbasins around them, the next paint fits the whole basin.
     */
    @Test
    void paintFitsBasinOnceItOutgrowsTheOutlets() {
        BasinModel model = new BasinModel("Grow");
        model.getNodeSource().addNode("Outlet", "", 1000.0, 1000.0);
        model.getNodeSource().addNode("Middle", "", 1000.0, 1200.0);
        MapPanel map = new MapPanel(new BasinProxy(model));
        map.setSize(200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB);
        map.paintComponent(image.getGraphics());

        Subbasin grown = new Subbasin(model);
        grown.setName("Sub-2");
        grown.setGeometry(new GeometryFactory().toGeometry(new Envelope(0.0, 2000.0, 0.0, 3000.0)));
        model.registerElements(List.of(grown));
        map.paintComponent(image.getGraphics());

        for (Point2D corner : List.of(map.modelToScreen(0.0, 3000.0, null), map.modelToScreen(2000.0, 0.0, null))) {
            assertTrue(corner.getX() >= 0 && corner.getX() <= 200 && corner.getY() >= 0 && corner.getY() <= 200);
        }
    }

    /**
     * A new element goes to the view's centre unless a symbol is drawn there, as the subbasin's
     * is: then beside it. A new reach is not drawn on either, and its upstream end is up to its
     * left, so it is drawn as a line.
     */
    @Test
    void newElementsArePlacedApartInTheView() {
        panel.setSize(200, 200);
        BasinModel model = panel.getModel();
        Junction first = new Junction(model);
        first.setName("J-2");
        ReachElement reach = new ReachElement(model);
        reach.setName("R-1");
        model.registerElements(List.of(first, reach));

        panel.placeElement(first);
        panel.placeElement(reach);

        assertEquals(new Point(160, 100), screen(first.getLocation().getCanvasX(), first.getLocation().getCanvasY()));
        Point end = screen(reach.getLocation().getCanvasX(), reach.getLocation().getCanvasY());
        Point start = screen(reach.getLocation().getFromCanvasX(), reach.getLocation().getFromCanvasY());
        // Past the right edge, the next free place is at the left, a row lower.
        assertEquals(new Point(30, 160), end);
        assertTrue(start.x < end.x && start.y < end.y);
    }
}
