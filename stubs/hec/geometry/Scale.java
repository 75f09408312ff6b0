/*
 * Stand-in for the outside geometry library's scale: the pair of axes a curve is drawn against.
 */
package hec.geometry;

/**
 * The horizontal and vertical axes a curve is drawn against.
 */
public class Scale
{
    /** The axes, horizontal first. */
    private final Axis[] axes;

    /**
     * Creates the scale.
     *
     * @param xAxis the horizontal axis
     * @param yAxis the vertical axis
     */
    public Scale(Axis xAxis, Axis yAxis)
    {
        this.axes = new Axis[] {xAxis, yAxis};
    }

    /**
     * Returns one of the two axes.
     *
     * @param index 0 for the horizontal axis, 1 for the vertical axis
     * @return the axis
     */
    public Axis getAxis(int index)
    {
        return axes[index];
    }
}
