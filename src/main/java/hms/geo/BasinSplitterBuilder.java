/*
 * Collects the basin, element name and type, split point and search distance for BasinSplitter.
 * The constructor reads these package-private fields directly, and build() runs that constructor,
 * which reads the flow-direction raster at once.
 */
package hms.geo;

import hms.model.basin.BasinProxy;
import hms.model.project.ElementType;

import org.locationtech.jts.geom.Coordinate;

public class BasinSplitterBuilder {

    BasinProxy basin;
    String name;
    ElementType type;
    Coordinate point;
    /**
     * Left unset this is 0.0; split picks the half-cell radius only when it is NaN.
     */
    double distance;

    public BasinSplitterBuilder setBasin(BasinProxy basin) {
        this.basin = basin;
        return this;
    }

    public BasinSplitterBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public BasinSplitterBuilder setType(ElementType type) {
        this.type = type;
        return this;
    }

    public BasinSplitterBuilder setPoint(Coordinate point) {
        this.point = point;
        return this;
    }

    public BasinSplitterBuilder setDistance(double distance) {
        this.distance = distance;
        return this;
    }

    public BasinSplitter build() {
        return new BasinSplitter(this);
    }
}
