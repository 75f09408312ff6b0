package hms.basin.task;

import hms.map.MapPanel;
import hms.model.basin.BasinProxy;
import hms.model.project.ElementType;

import java.awt.Frame;

import org.locationtech.jts.geom.Coordinate;

/**
 * Builder for SubbasinSplitTask. The fields are package-visible because the task constructor reads
 * them directly.
 */
public class SubbasinSplitTaskBuilder {
    Frame frame;
    BasinProxy basin;
    String name;
    ElementType splitType;
    Coordinate pourPoint;

    /**
     * NaN means "not set"; the task then uses half the grid cell size as the REACH tolerance.
     */
    double bufferDistance = Double.NaN;

    MapPanel mapPanel;

    /**
     * Frame the progress dialog is centered on. When null, the main application frame is used.
     */
    public SubbasinSplitTaskBuilder setFrame(Frame frame) {
        this.frame = frame;
        return this;
    }

    /**
     * Sets the basin model acting as source basin of the split operation.
     *
     * @param basin the basin model.
     * @return a reference to the builder instance.
     */
    public SubbasinSplitTaskBuilder setBasin(BasinProxy basin) {
        this.basin = basin;
        return this;
    }

    /**
     * Sets the name of the source subbasin model of the split operation.
     *
     * @param name subbasin name.
     * @return a reference to the builder instance.
     */
    public SubbasinSplitTaskBuilder setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Sets the split type to be performed by the split operation.
     * <br>
     * The supported split types are 'SUBBASIN' and 'REACH'. Any other split
     * type fails the intersection check.
     *
     * @param splitType split type.
     * @return a reference to the builder instance.
     */
    public SubbasinSplitTaskBuilder setSplitType(ElementType splitType) {
        this.splitType = splitType;
        return this;
    }

    /**
     * Coordinate tested against the named element's geometry before any split is computed.
     */
    public SubbasinSplitTaskBuilder setPourPoint(Coordinate pourPoint) {
        this.pourPoint = pourPoint;
        return this;
    }

    /**
     * Sets the mapPanel instance that will render the split geometries
     *
     * @param mapPanel the map panel
     * @return a reference to the builder instance.
     */
    public SubbasinSplitTaskBuilder setMapPanel(MapPanel mapPanel) {
        this.mapPanel = mapPanel;
        return this;
    }

    /**
     * Each call creates a new task, and with it a new splitter, from the current values.
     */
    public SubbasinSplitTask build() {
        return new SubbasinSplitTask(this);
    }
}
