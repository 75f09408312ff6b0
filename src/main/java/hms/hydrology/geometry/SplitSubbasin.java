/*
 * Splits a subbasin polygon at a point into the area upstream of that point and the remainder,
 * using a flow-direction tracer and its grid. The work runs on the first call to any getter and is
 * stored, so later calls return the same objects. The static precision helpers are also used by
 * the builder for its containment check.
 */
package hms.hydrology.geometry;

import hms.geo.grid.mask.BufferMasks;
import hms.grid.Coverage;
import hms.grid.flow.RasterSplitter;
import hms.grid.flow.FlowTracer;
import hms.geo.crs.CrsUtils;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.PrecisionModel;
import org.locationtech.jts.precision.GeometryPrecisionReducer;

public class SplitSubbasin {

    private final Geometry subbasin;
    private final Coordinate splitPoint;
    private final FlowTracer flowDirection;
    private boolean computed;
    private Geometry upstream;
    private Geometry downstream;
    private LineString splitLine;

    SplitSubbasin(SplitSubbasinBuilder builder) {
        this.subbasin = builder.subbasin;
        this.splitPoint = builder.splitPoint;
        this.flowDirection = builder.flowDirection;
    }

    public static SplitSubbasinBuilder builder() {
        return new SplitSubbasinBuilder();
    }

    private void split() {

        // The subbasin is rasterized onto the flow grid as a byte mask, and that mask becomes a
        // coverage the splitter can trace over.
        byte[] bb = BufferMasks.builder()
                .setGrid(flowDirection.grid())
                .setSubbasin(subbasin)
                .setProjection(flowDirection.projection())
                .build().getBytes();
        Coverage subbasinRaster = Coverage.builder()
                .setGrid(flowDirection.grid())
                .setData(bb)
                .build();

        double[] splitPoint = new double[]{this.splitPoint.getX(), this.splitPoint.getY()};

        // The splitter's coverages are read by position: index 0 is the upstream part and index 1
        // is the downstream part.
        Coverage[] splitRasters = RasterSplitter.builder()
                .setCoverage(subbasinRaster)
                .setFlowTracer(this.flowDirection)
                .setSplitPoint(splitPoint)
                .build()
                .getCoverages();

        // Construct subbasin geometries
        this.upstream = splitRasters[0].getGeometry();
        this.downstream = splitRasters[1].getGeometry();
        // The split line is the downstream flow path from the point minus the part inside the
        // upstream area. The cast requires the difference to be a single LineString.
        this.splitLine = (LineString) this.flowDirection.downstreamLine(this.splitPoint.getX(), this.splitPoint.getY())
                .difference(this.upstream);

        // The flag is set only after all three results are assigned, so an exception above leaves
        // it false and the next getter runs the split again.
        this.computed = true;
    }

    public Geometry getUpstream() {
        if (!computed) {
            this.split();
        }
        return upstream;
    }

    public Geometry getDownstream() {
        if (!computed) {
            this.split();
        }
        return downstream;
    }

    public LineString getSplitLine() {
        if (!computed) {
            this.split();
        }
        return splitLine;
    }

    /**
     * Both geometries are snapped to a grid of 1/scale units before the covers test. With a scale
     * of 1000, coordinates 1.0002 and 1.0004 both become 1.000, so small edge mismatches are
     * ignored.
     */
    static boolean coversWithPrecision(Geometry container, Geometry contained, double scale) {
        PrecisionModel pm = new PrecisionModel(scale);
        Geometry reducedContainer = GeometryPrecisionReducer.reduce(container, pm);
        Geometry reducedContained = GeometryPrecisionReducer.reduce(contained, pm);
        return reducedContainer.covers(reducedContained);
    }

    static double precisionScale(String projectionWkt) {
        // Geographic systems measure in degrees, so a scale of 1,000 rounds to 0.001 degree.
        // Projected systems round to 0.000001 of their unit.
        return CrsUtils.isGeographic(projectionWkt) ? 1_000 : 1_000_000;
    }
}
