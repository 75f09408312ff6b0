/*
 * Stand-in for the outside geometry library's local point: a position in a component's own pixel
 * coordinates. Holds only what the program uses.
 */
package hec.geometry;

/**
 * A point in the pixel coordinates of the component it was taken from.
 */
public class LocalPt
{
    /** Pixels from the component's left edge. */
    public int x;

    /** Pixels from the component's top edge. */
    public int y;

    /**
     * Creates the point.
     *
     * @param x pixels from the left edge
     * @param y pixels from the top edge
     */
    public LocalPt(int x, int y)
    {
        this.x = x;
        this.y = y;
    }
}
