package hms.basin.terrain;

import org.locationtech.jts.geom.Geometry;

/**
 * Builds {@link CentroidStats} from a centroidal flow path and its coordinate system.
 */
public class CentroidStatsBuilder
{
    String srs;
    Geometry geometry;

    /** @param wkt the coordinate system of the path @return this builder */
    public CentroidStatsBuilder srs(String wkt)
    {
        this.srs = wkt;
        return this;
    }

    /** @param geometry the centroidal flow path @return this builder */
    public CentroidStatsBuilder geometry(Geometry geometry)
    {
        this.geometry = geometry;
        return this;
    }

    /**
     * @return the statistics
     */
    public CentroidStats build()
    {
        return new CentroidStats(this);
    }
}
