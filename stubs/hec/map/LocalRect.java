/*
 * Stand-in for the outside map library's local rectangle: an area in a view's pixel coordinates.
 */
package hec.map;

/**
 * A rectangle in the pixel coordinates of a map view.
 */
public class LocalRect
{
    /** Left edge in pixels. */
    public int x;

    /** Top edge in pixels. */
    public int y;

    /** Width in pixels. */
    public int width;

    /** Height in pixels. */
    public int height;

    /**
     * Creates the rectangle.
     *
     * @param x left edge
     * @param y top edge
     * @param width width in pixels
     * @param height height in pixels
     */
    public LocalRect(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
