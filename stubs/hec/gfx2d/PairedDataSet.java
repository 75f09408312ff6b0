/*
 * Stand-in for the outside plotting library's paired data set: paired data drawn against its x
 * values.
 */
package hec.gfx2d;

import hec.io.PairedDataContainer;

/**
 * Paired data drawn against its x values, one line per curve. When the container asks for the
 * axes to be switched, its first curve goes across and the x values go up.
 */
public class PairedDataSet extends G2dData
{
    /** The y values of every curve. */
    private final double[][] curves;

    /**
     * Creates the data set. It is named after the container, or after its first curve label when
     * the container has no name.
     *
     * @param pairedData the data to draw
     */
    public PairedDataSet(PairedDataContainer pairedData)
    {
        double[] x = pairedData.xOrdinates == null ? new double[0] : pairedData.xOrdinates;
        double[][] y = pairedData.yOrdinates == null ? new double[0][] : pairedData.yOrdinates;
        String xUnits = pairedData.xunits == null ? "" : pairedData.xunits;
        String yUnits = pairedData.yunits == null ? "" : pairedData.yunits;
        if (pairedData.switchXyAxis && y.length > 0)
        {
            xdata = y[0];
            curves = new double[][] {x};
            xunits = yUnits;
            yunits = xUnits;
        }
        else
        {
            xdata = x;
            curves = y;
            xunits = xUnits;
            yunits = yUnits;
        }
        ydata = curves.length > 0 ? curves[0] : new double[0];
        String name = pairedData.getName();
        if ((name == null || name.isEmpty()) && pairedData.labelsUsed && pairedData.labels != null
                && pairedData.labels.length > 0)
        {
            name = pairedData.labels[0];
        }
        setName(name);
    }

    @Override
    double[][] getCurves()
    {
        return curves;
    }
}
