package hms.map.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.map.LocalPt;
import hec.map.LocalRect;
import hec.map.WorldPt;
import hec.map.WorldRect;

import java.awt.geom.Point2D;

import org.junit.jupiter.api.Test;

/**
 * The viewport's transform between the view's pixels and the world, on which drawing, hit
 * testing, panning and zooming all rest.
 */
class MapViewportTest {

    /**
     * A fitted extent is shown centered with north up, and a pixel taken to the world and back at
     * another zoom lands on itself.
     */
    @Test
    void fitsExtentAndRoundTripsAtZoom() {
        MapViewport viewport = new MapViewport();
        viewport.setViewRect(new LocalRect(0, 0, 400, 300));
        viewport.zoomTo(new WorldRect(5600.0, 5000.0, 2000.0, 1000.0));

        // 1000 by 600 world units in 400 by 300 pixels: the width decides, 2.5 units a pixel.
        assertEquals(2.5, viewport.getZoom(), 1e-12);
        Point2D nw = viewport.wp2lp(new WorldPt(1000.0, 5600.0), null);
        Point2D se = viewport.wp2lp(new WorldPt(2000.0, 5000.0), null);
        assertEquals(0.0, nw.getX(), 1e-9);
        assertEquals(400.0, se.getX(), 1e-9);
        // North up: the northern edge lies above the southern, centered in the 300 pixel height.
        assertEquals(30.0, nw.getY(), 1e-9);
        assertEquals(270.0, se.getY(), 1e-9);

        viewport.setZoom(0.75);
        WorldPt wp = viewport.lp2wp(new LocalPt(37, 211));
        Point2D back = viewport.wp2lp(wp, null);
        assertEquals(37.0, back.getX(), 1e-9);
        assertEquals(211.0, back.getY(), 1e-9);
    }

    /**
     * Zooming keeps the world point at the view's center in place, so the wheel zooms into what
     * the user looks at.
     */
    @Test
    void zoomKeepsCenter() {
        MapViewport viewport = new MapViewport();
        viewport.setViewRect(new LocalRect(0, 0, 400, 300));
        viewport.setOrigin(new WorldPt(100.0, 900.0), true);
        WorldPt before = viewport.lp2wp(new LocalPt(200, 150));

        viewport.setZoom(4.0);

        WorldPt after = viewport.lp2wp(new LocalPt(200, 150));
        assertEquals(before.e, after.e, 1e-9);
        assertEquals(before.n, after.n, 1e-9);
        assertTrue(viewport.lp2wp(new LocalPt(0, 0)).e < before.e - 700.0);
    }
}
