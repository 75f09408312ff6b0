/*
 * Collects a subbasin, a split point and a flow-direction tracer. Build checks that all three are
 * set, that the flow grid's extent holds the subbasin and that the point lies inside the subbasin,
 * and only then creates the splitter.
 */
package hms.hydrology.geometry;

import hms.grid.flow.FlowTracer;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

public class SplitSubbasinBuilder {
    Geometry subbasin;
    Coordinate splitPoint;
    FlowTracer flowDirection;

    public SplitSubbasinBuilder setSubbasin(Geometry subbasin) {
        this.subbasin = subbasin;
        return this;
    }

    public SplitSubbasinBuilder setSplitPoint(Coordinate splitPoint) {
        this.splitPoint = splitPoint;
        return this;
    }

    public SplitSubbasinBuilder setFlowDirection(FlowTracer flowDirection) {
        this.flowDirection = flowDirection;
        return this;
    }

    public SplitSubbasin build() {
        if (subbasin == null) {
            throw new IllegalStateException("Subbasin Geometry must be provided");
        }
        if (splitPoint == null) {
            throw new IllegalStateException("Split point must be provided");
        }
        if (flowDirection == null) {
            throw new IllegalStateException("Flow direction raster must be provided");
        }

        GeometryFactory gf = new GeometryFactory();
        // The grid extent is turned into a rectangle polygon for the containment tests.
        Geometry flowDirectionBound = gf.toGeometry(flowDirection.grid().toEnvelope());

        // First try exact containment, then allow within precision
        // tolerance
        if (!flowDirectionBound.contains(this.subbasin)) {
            // An exact contains fails when the subbasin touches or slightly crosses the grid edge,
            // so a covers test at reduced precision gets a second chance.
            double scale = SplitSubbasin.precisionScale(flowDirection.projection());
            if (!SplitSubbasin.coversWithPrecision(flowDirectionBound, this.subbasin, scale)) {
                throw new IllegalStateException("Flow direction raster must contain subbasin geometry");
            }
        }
        // contains excludes the boundary, so a split point lying exactly on the subbasin edge is
        // rejected.
        if (!this.subbasin.contains(gf.createPoint(splitPoint))) {
            throw new IllegalStateException("Split point must be within subbasin geometry");
        }

        return new SplitSubbasin(this);
    }

}
