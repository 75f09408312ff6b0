package hms.map.paint;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The images of a painter's layers, by layer id. The render thread and the event thread both use
 * it, so it is a concurrent map.
 */
class LayerImageMap extends ConcurrentHashMap<String, LayerImage> {

    private static final long serialVersionUID = 1L;

    /**
     * @param owner the painter whose layers the images belong to
     */
    LayerImageMap(LayerPainter owner) {
        super();
    }
}
