package hms.basin.terrain;

import hms.geo.crs.CrsUtils;
import hms.geo.reach.ReachLength;

import javax.measure.Unit;
import javax.measure.quantity.Length;

import tech.units.indriya.unit.Units;

/**
 * The centroidal length of a subbasin: the length of its centroidal flow path, the path from the
 * point of its longest flow path nearest its centroid down to its outlet, in the unit of the path's
 * coordinate system (metres when the system names none or is in degrees).
 */
public class CentroidStats
{
    private final ReachLength centroidalLength;

    CentroidStats(CentroidStatsBuilder builder)
    {
        Unit<Length> unit = CrsUtils.unitOf(builder.srs);
        // A path in degrees is measured in metres.
        this.centroidalLength = unit == null ? ReachLength.of(CrsUtils.lengthInMetres(builder.geometry), Units.METRE)
                : ReachLength.of(builder.geometry.getLength(), unit);
    }

    /**
     * @return a builder for the statistics of a centroidal flow path
     */
    public static CentroidStatsBuilder builder()
    {
        return new CentroidStatsBuilder();
    }

    /** @return the length of the centroidal flow path along its line */
    public ReachLength getCentroidalLength()
    {
        return centroidalLength;
    }
}
