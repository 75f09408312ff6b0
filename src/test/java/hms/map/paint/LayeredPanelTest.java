package hms.map.paint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.map.LocalPt;

import hms.map.layer.MapLayer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The layered panel's render: layers are painted off the calling thread into images of their
 * own, composited bottom first, and shown from the composited buffer once the render ended.
 */
class LayeredPanelTest {

    /** A layer that fills a rectangle with one color and counts its paints. */
    private static final class BoxLayer extends MapLayer {
        private final Color color;
        private final int width;
        private int paints;

        BoxLayer(String id, Color color, int width) {
            super(id);
            this.color = color;
            this.width = width;
        }

        @Override
        public void paint(Graphics g) {
            paints++;
            g.setColor(color);
            g.fillRect(0, 0, width, 10);
        }

        @Override
        public boolean hitTest(LocalPt p, Component c) {
            return false;
        }
    }

    private final BoxLayer bottom = new BoxLayer("bottom", Color.RED, 20);
    private final BoxLayer top = new BoxLayer("top", Color.BLUE, 10);

    private final LayeredPanel panel = new LayeredPanel() {
        @Override
        protected List<PaintLayer> buildLayers() {
            return List.of(bottom, top);
        }
    };

    private BufferedImage paintPanel() {
        BufferedImage screen = new BufferedImage(20, 10, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = screen.createGraphics();
        panel.paint(g);
        g.dispose();
        return screen;
    }

    /**
     * The first paint starts the render; once it ended, a paint shows the upper layer over the
     * lower one, and only the layer invalidated is painted again.
     */
    @Test
    void rendersLayersInOrderAndRepaintsOnlyInvalidLayer() throws Exception {
        panel.setSize(20, 10);
        // The resize is handed to the panel on the event thread, where it invalidates every layer;
        // it is let through first, so that it cannot force a second full render mid-test.
        SwingUtilities.invokeAndWait(() -> { });
        paintPanel();
        assertTrue(panel.getLayers().waitForLayers(5000));

        BufferedImage shown = paintPanel();
        assertEquals(Color.BLUE.getRGB(), shown.getRGB(5, 5));
        assertEquals(Color.RED.getRGB(), shown.getRGB(15, 5));
        assertEquals(1, bottom.paints);

        panel.getLayers().invalidateLayer("top");
        paintPanel();
        assertTrue(panel.getLayers().waitForLayers(5000));
        paintPanel();
        assertEquals(1, bottom.paints);
        assertEquals(2, top.paints);
    }
}
