/*
 * Stand-in for the outside plotting library's data object: values a graph draws as a line.
 */
package hec.gfx2d;

/**
 * Values drawn as a line: one x value per point and one or more curves of y values.
 */
public abstract class G2dData extends G2dObject
{
    /** Marks a missing value in the program's data. */
    static final double MISSING = -3.4028234663852886E38;

    /** The x value of each point. */
    public double[] xdata = new double[0];

    /** The y value of each point of the first curve. */
    public double[] ydata = new double[0];

    /** Units of the x values. */
    public String xunits = "";

    /** Units of the y values. */
    public String yunits = "";

    /**
     * Returns the name of the quantity on the vertical axis.
     *
     * @return the quantity's name, empty when unknown
     */
    public String getYAxisName()
    {
        return "";
    }

    /**
     * Returns the y values of every curve; most data has the one curve in {@link #ydata}.
     *
     * @return one array of y values per curve
     */
    double[][] getCurves()
    {
        return new double[][] {ydata};
    }

    /**
     * @return true when the x values are times, in minutes
     */
    boolean isTimeData()
    {
        return false;
    }

    /**
     * Returns the axis label the data suggests when the layout gives none.
     *
     * @param vertical true for the vertical axis
     * @return the label, empty when the data suggests none
     */
    String defaultAxisLabel(boolean vertical)
    {
        return vertical ? yunits : xunits;
    }

    /**
     * @param value a data value
     * @return true when the value marks a missing value
     */
    static boolean isMissing(double value)
    {
        return Double.isNaN(value) || value <= MISSING;
    }
}
