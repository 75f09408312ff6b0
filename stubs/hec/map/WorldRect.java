/*
 * Stand-in for the outside map library's world rectangle: an extent in map coordinates given by
 * its four edges.
 */
package hec.map;

/**
 * An extent in world (map) coordinates. NaN edges mark an extent that is not known yet.
 */
public class WorldRect
{
    /** Northern edge. */
    public double n;

    /** Southern edge. */
    public double s;

    /** Eastern edge. */
    public double e;

    /** Western edge. */
    public double w;

    /**
     * Creates the extent from its edges, in the order north, south, east, west.
     *
     * @param n northern edge
     * @param s southern edge
     * @param e eastern edge
     * @param w western edge
     */
    public WorldRect(double n, double s, double e, double w)
    {
        this.n = n;
        this.s = s;
        this.e = e;
        this.w = w;
    }
}
