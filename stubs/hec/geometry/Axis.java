/*
 * Stand-in for the outside geometry library's plot axis: the value range of one side of a graph
 * and how values map onto it. A renderer is not rebuilt; this holds what the program and the
 * plain stand-in renderer in hec.gfx2d use.
 */
package hec.geometry;

/**
 * The value range of a graph axis. The range follows the data until a caller fixes it with
 * {@link #setMinMax(double, double)}.
 */
public class Axis
{
    /** Smallest value shown. */
    private double min = 0.0;

    /** Largest value shown. */
    private double max = 1.0;

    /** True once a caller has fixed the range; data changes then leave it alone. */
    private boolean fixed;

    /** True when values grow downward (or leftward) instead of upward. */
    private boolean reversed;

    /** Rows of tic labels; a time axis uses a second row for the date. */
    private int numTicLabelLevels = 2;

    /**
     * @return the smallest value shown
     */
    public double getMin()
    {
        return min;
    }

    /**
     * @return the largest value shown
     */
    public double getMax()
    {
        return max;
    }

    /**
     * Fixes the range shown, so later data changes keep it.
     *
     * @param min the smallest value shown
     * @param max the largest value shown
     */
    public void setMinMax(double min, double max)
    {
        this.min = min;
        this.max = max;
        this.fixed = true;
    }

    /**
     * Sets the range from the data, unless a caller has fixed it.
     *
     * @param min the smallest value shown
     * @param max the largest value shown
     */
    public void setDataRange(double min, double max)
    {
        if (!fixed)
        {
            this.min = min;
            this.max = max;
        }
    }

    /**
     * Lets the range follow the data again.
     */
    public void releaseRange()
    {
        fixed = false;
    }

    /**
     * @return true when values grow downward (or leftward)
     */
    public boolean isReversed()
    {
        return reversed;
    }

    /**
     * @param reversed true to let values grow downward (or leftward)
     */
    public void setReversed(boolean reversed)
    {
        this.reversed = reversed;
    }

    /**
     * @return the rows of tic labels
     */
    public int getNumTicLabelLevels()
    {
        return numTicLabelLevels;
    }

    /**
     * Sets the rows of tic labels. A time axis with one row shows date and time together.
     *
     * @param levels the rows of tic labels, at least one
     */
    public void setNumTicLabelLevels(int levels)
    {
        numTicLabelLevels = Math.max(1, levels);
    }

    /**
     * Maps a value to a position along the axis.
     *
     * @param value the value
     * @param start the pixel position of the smallest value when not reversed
     * @param length the pixel length of the axis; negative for an axis growing upward
     * @return the pixel position
     */
    public double toPixel(double value, double start, double length)
    {
        double span = max - min;
        double fraction = span == 0.0 ? 0.5 : (value - min) / span;
        if (reversed)
        {
            fraction = 1.0 - fraction;
        }
        return start + fraction * length;
    }
}
