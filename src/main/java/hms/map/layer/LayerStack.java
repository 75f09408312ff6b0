package hms.map.layer;

import hec.map.LocalPt;

import hms.map.paint.PaintLayer;

import java.awt.Component;
import java.awt.Graphics;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The layers a layered panel draws straight onto the screen on every paint, over its composited
 * picture: short-lived pictures such as a preview, which are not worth an image of their own.
 */
public class LayerStack {

    private final List<PaintLayer> layers = new CopyOnWriteArrayList<>();
    private List<PaintLayer> shown = List.of();

    /**
     * @param layer a layer drawn on top of those already held
     */
    public void add(PaintLayer layer) {
        layers.add(layer);
    }

    /**
     * @param layer a layer no longer drawn
     */
    public void remove(PaintLayer layer) {
        layers.remove(layer);
    }

    /**
     * Fixes the visible layers for the paint about to run, so layers added or hidden meanwhile
     * wait for the next paint.
     */
    public void prepare() {
        shown = layers.stream().filter(PaintLayer::isVisible).toList();
    }

    /**
     * Paints the visible layers, bottom first.
     *
     * @param g the panel's graphics
     */
    public void paint(Graphics g) {
        for (PaintLayer layer : shown) {
            layer.paint(g);
        }
    }

    /**
     * @param p a point of the panel
     * @param c the panel
     * @return true when a visible layer draws something at the point
     */
    public boolean hitTest(LocalPt p, Component c) {
        for (PaintLayer layer : shown) {
            if (layer.hitTest(p, c)) {
                return true;
            }
        }
        return false;
    }
}
