/*
 * Stand-in for the outside map library's local point. The map uses the same pixel point as the
 * plotting library, so this only names that class in the map package.
 */
package hec.map;

/**
 * A point in the pixel coordinates of a map view.
 */
public class LocalPt extends hec.geometry.LocalPt
{
    /**
     * Creates the point.
     *
     * @param x pixels from the view's left edge
     * @param y pixels from the view's top edge
     */
    public LocalPt(int x, int y)
    {
        super(x, y);
    }
}
