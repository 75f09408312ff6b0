package hms.map.layer;

import hms.map.paint.PaintLayer;

/**
 * A layer of the basin map. Its changes are told to the compositor by id, so the layer itself is
 * always valid and always shown; it notes whether the view is panned.
 */
public abstract class MapLayer implements PaintLayer {

    private final String id;

    /** True while the view is panned. */
    protected volatile boolean panning;

    /**
     * @param id the id the layer's image is kept under
     */
    protected MapLayer(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void setPanning(boolean panning) {
        this.panning = panning;
    }
}
