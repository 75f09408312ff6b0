package hms.model.basin;

import hms.model.SpatialElement;
import hms.model.basin.discretization.FileSpecifiedDiscretization;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;

/**
 * The grid an element computes on, as the meteorology and the spatial results read it: the
 * spatial reference of a subbasin's grid cells, the cells themselves, the box around them, and
 * the terrain they were made from. An element without a grid has no spatial reference.
 */
public class ElementGrid {

    private final BasinElement element;

    /**
     * @param element the element whose grid this is
     */
    public ElementGrid(BasinElement element) {
        this.element = element;
    }

    /**
     * @return the definition of the grid's space: this grid
     */
    public ElementGrid getSpatialDefinition() {
        return this;
    }

    /**
     * @return the spatial reference of the element's grid cells, or null when the element does
     *         not compute on a grid
     */
    public String getGridSource() {
        return element instanceof Subbasin subbasin && subbasin.getDiscretization() instanceof FileSpecifiedDiscretization grid
            ? grid.getSpatialReference() : null;
    }

    /**
     * @return the name of the terrain the model's cells were made from: the model's own, as its
     *         terrain files are named after it
     */
    public String getTerrainName() {
        BasinModel model = element.getBasinModel();
        return model == null ? null : model.name();
    }

    /**
     * @return the computational cells of the element, each as the place it covers
     */
    public List<SpatialElement> getCells() {
        List<SpatialElement> cells = new ArrayList<>();
        if (element instanceof Subbasin subbasin) {
            subbasin.getPrecip().getCells().forEach(cell -> cells.add(cell.getElement()));
        }
        return cells;
    }

    /**
     * @return the number of computational cells of the element
     */
    public int getCellCount() {
        return getCells().size();
    }

    /**
     * @return the box around the element's cells, empty without cells
     */
    public Envelope getExtent() {
        Envelope extent = new Envelope();
        if (element instanceof Subbasin subbasin) {
            for (SubbasinCell cell : subbasin.getPrecip().getCells()) {
                Geometry geometry = cell.getGeometry();
                if (geometry != null) {
                    extent.expandToInclude(geometry.getEnvelopeInternal());
                }
            }
        }
        return extent;
    }
}
