package hms.geo.characteristics;

import org.locationtech.jts.geom.Geometry;

/**
 * Builds {@link FlowpathStats} from a flow path and its coordinate system.
 */
public class FlowpathStatsBuilder
{
    String spatialRef;
    Geometry geometry;

    /** @param wkt the coordinate system of the path @return this builder */
    public FlowpathStatsBuilder spatialRef(String wkt)
    {
        this.spatialRef = wkt;
        return this;
    }

    /** @param wkt the coordinate system, as {@link #spatialRef(String)} @return this builder */
    public FlowpathStatsBuilder srs(String wkt)
    {
        return spatialRef(wkt);
    }

    /** @param geometry the path, with elevations as Z at its ends @return this builder */
    public FlowpathStatsBuilder geometry(Geometry geometry)
    {
        this.geometry = geometry;
        return this;
    }

    /**
     * @return the statistics
     */
    public FlowpathStats build()
    {
        return new FlowpathStats(this);
    }
}
