package hms.geo.characteristics;

import hms.geo.crs.CrsUtils;
import hms.geo.reach.ChannelSlope;
import hms.geo.reach.ReachLength;

import javax.measure.Unit;
import javax.measure.quantity.Length;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;

import tech.units.indriya.AbstractUnit;
import tech.units.indriya.unit.Units;

/**
 * The length and slope of a flow path, a line whose first and last points carry their elevation
 * as Z, in the unit of its coordinate system (metres for a system in degrees).
 */
public class FlowpathStats
{
    private final ReachLength length;
    private final ChannelSlope slope;

    FlowpathStats(FlowpathStatsBuilder builder)
    {
        Unit<Length> unit = CrsUtils.unitOf(builder.spatialRef);
        Geometry path = builder.geometry;
        // A path in degrees is measured in metres, which its elevations are then given in.
        double along = unit == null ? CrsUtils.lengthInMetres(path) : path.getLength();
        this.length = ReachLength.of(along, unit == null ? Units.METRE : unit);
        Coordinate[] points = path.getCoordinates();
        double fall = Math.abs(points[0].getZ() - points[points.length - 1].getZ());
        this.slope = ChannelSlope.of(fall / along, AbstractUnit.ONE);
    }

    /**
     * @return a builder for the statistics of a flow path
     */
    public static FlowpathStatsBuilder builder()
    {
        return new FlowpathStatsBuilder();
    }

    /** @return the length of the path along its line */
    public ReachLength getLength()
    {
        return length;
    }

    /** @return the fall between the ends of the path over its length */
    public ChannelSlope getSlope()
    {
        return slope;
    }
}
