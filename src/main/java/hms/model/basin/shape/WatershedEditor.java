package hms.model.basin.shape;

import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;

import org.locationtech.jts.geom.Geometry;

/**
 * The watershed of a basin model as its editors see it: the outline the model's subbasins cover
 * together, which bounds, for example, where an optimization may move a storm center.
 */
public class WatershedEditor {

    private final BasinModel model;

    /**
     * @param model the basin model whose watershed is edited
     */
    public WatershedEditor(BasinModel model) {
        this.model = model;
    }

    /**
     * @return the watershed of the model's subbasins, or null when none has an outline
     */
    public Watershed getActiveElement() {
        Geometry outline = null;
        for (BasinElement subbasin : model.<BasinElement>getSubbasins()) {
            Geometry geometry = subbasin.getGeometry();
            if (geometry != null) {
                outline = outline == null ? geometry : outline.union(geometry);
            }
        }
        return outline == null ? null : new Watershed(outline);
    }
}
