/*
 * Small working replacement of the maker's data library, written from this project's callers:
 * the paired-data record (curves of y against x) that flows between the code and the data files.
 */
package hec.io;

/**
 * Paired data: one set of x ordinates and one or more curves of y ordinates, with their units,
 * types and labels. The public fields are the record itself.
 */
public class PairedDataContainer {

    /** The data file the record came from or goes to. */
    public String fileName = "";

    /** The record pathname, "/A/B/C/D/E/F/". */
    public String fullName = "";

    /** One label per curve, or null. */
    public String[] labels;

    /** Whether {@link #labels} are meant to be shown. */
    public boolean labelsUsed;

    /** The number of curves. */
    public int numberCurves;

    /** The number of ordinates in each curve. */
    public int numberOrdinates;

    /** Whether a plot should put y on the horizontal axis. */
    public boolean switchXyAxis;

    /** The x ordinates. */
    public double[] xOrdinates;

    /** The x parameter name. */
    public String xparameter = "";

    /** Decimal places for x, negative when none is fixed. */
    public int xprecision = -1;

    /** The x type, such as "Linear". */
    public String xtype = "";

    /** The x units. */
    public String xunits = "";

    /** The y ordinates, one row per curve. */
    public double[][] yOrdinates;

    /** The y parameter name. */
    public String yparameter = "";

    /** Decimal places for y, negative when none is fixed. */
    public int yprecision = -1;

    /** The y type, such as "Linear". */
    public String ytype = "";

    /** The y units. */
    public String yunits = "";

    /**
     * Returns the pathname.
     *
     * @return the pathname
     */
    public String getFullName() {
        return fullName;
    }

    /**
     * Returns the record name, which is its pathname.
     *
     * @return the pathname
     */
    public String getName() {
        return fullName;
    }

    /**
     * Sets the record name, which is its pathname.
     *
     * @param name the pathname
     */
    public void setName(String name) {
        this.fullName = name;
    }

    /**
     * Sets the number of curves.
     *
     * @param numberCurves the count
     */
    public void setNumberCurves(int numberCurves) {
        this.numberCurves = numberCurves;
    }

    /**
     * Sets the number of ordinates in each curve.
     *
     * @param numberOrdinates the count
     */
    public void setNumberOrdinates(int numberOrdinates) {
        this.numberOrdinates = numberOrdinates;
    }

    /**
     * Sets the x ordinates.
     *
     * @param xOrdinates the ordinates
     */
    public void setXOrdinates(double[] xOrdinates) {
        this.xOrdinates = xOrdinates;
    }

    /**
     * Sets the y ordinates, one row per curve.
     *
     * @param yOrdinates the ordinates
     */
    public void setYOrdinates(double[][] yOrdinates) {
        this.yOrdinates = yOrdinates;
    }

    /**
     * Sets the x units.
     *
     * @param xunits the units
     */
    public void setXUnits(String xunits) {
        this.xunits = xunits;
    }

    /**
     * Sets the y units.
     *
     * @param yunits the units
     */
    public void setYUnits(String yunits) {
        this.yunits = yunits;
    }
}
