/*
 * Stand-in for the outside map library's world point: a position in map coordinates, as easting
 * and northing.
 */
package hec.map;

/**
 * A point in world (map) coordinates. The fields are public because callers move points in
 * place, for example when panning a view.
 */
public class WorldPt
{
    /** Easting. */
    public double e;

    /** Northing. */
    public double n;

    /**
     * Creates the point.
     *
     * @param e easting
     * @param n northing
     */
    public WorldPt(double e, double n)
    {
        this.e = e;
        this.n = n;
    }
}
