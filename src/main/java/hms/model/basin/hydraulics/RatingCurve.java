package hms.model.basin.hydraulics;

import hec.heclib.util.HecDoubleArray;

import hms.model.basin.BasinElement;
import hms.model.basin.reservoir.BaseRoute;
import hms.model.data.RatingTable;
import hms.model.data.grid.DataType;

import java.io.PrintWriter;

/**
 * A rating curve of flow over elevation, read along straight lines between its rows, both ways: a
 * spillway whose flow the curve gives, and the stage-flow rating a diversion reads its stages from.
 * A reading that cannot be had, such as from a missing table, gives -Float.MAX_VALUE.
 */
public class RatingCurve extends MultiLink implements RatingCurveSpillway {

    private String curveName = "";
    private double[] stages;
    private double[] flows;

    /**
     * @param owner the reservoir or diversion that owns the curve
     */
    public RatingCurve(BasinElement owner) {
        super(owner, false);
    }

    @Override
    public ProgressIndicator getType() {
        return ProgressIndicator.RATING_CURVE_SPILLWAY;
    }

    /** @return the name of the elevation-discharge table */
    public String getTable() {
        return curveName;
    }

    @Override
    public String getRatingCurveName() {
        return curveName;
    }

    /**
     * Names the table the curve reads; it is loaded when first read.
     *
     * @param name the table's name
     */
    public void setCurveName(String name) {
        String value = name == null ? "" : name;
        if (!value.equals(curveName)) {
            curveName = value;
            stages = null;
            flows = null;
            markModified();
            notify(RatingCurveObserver.class, o -> o.onCurveChanged(value));
        }
    }

    /**
     * Loads the curve's rows from a table.
     *
     * @param table the table, or null to clear the curve
     */
    public void setTable(RatingTable table) {
        if (table == null) {
            stages = new double[0];
            flows = new double[0];
            return;
        }
        HecDoubleArray x = new HecDoubleArray();
        HecDoubleArray y = new HecDoubleArray();
        int count = table.loadValues(x, y);
        stages = new double[count];
        flows = new double[count];
        // The table keeps its own units; the curve reads in SI units, as readTable gives them.
        for (int i = 0; i < count; i++) {
            stages[i] = x.element(i).value() * BaseRoute.toPoolUnits(table.getXUnits());
            flows[i] = y.element(i).value() * BaseRoute.toPoolUnits(table.getYUnits());
        }
    }

    private boolean load() {
        if (stages == null) {
            double[][] table = readTable(curveName, DataType.STAGE_FLOW_TABLE);
            stages = table == null ? new double[0] : table[0];
            flows = table == null ? new double[0] : table[1];
        }
        return stages.length > 0;
    }

    /**
     * @param stage an elevation
     * @param extrapolate true to extend the end segments beyond the rows
     * @return the flow, or -Float.MAX_VALUE without a curve
     */
    public double getFlow(double stage, boolean extrapolate) {
        return load() ? read(stages, flows, stage, extrapolate) : MISSING;
    }

    /**
     * @param flow a flow
     * @param extrapolate true to extend the end segments beyond the rows
     * @return the elevation, or -Float.MAX_VALUE without a curve
     */
    public double getStage(double flow, boolean extrapolate) {
        return load() ? read(flows, stages, flow, extrapolate) : MISSING;
    }

    private static double read(double[] x, double[] y, double value, boolean extrapolate) {
        int n = x.length;
        if (n == 1 || !extrapolate) {
            return lookup(x, y, value);
        }
        int i = 1;
        while (i < n - 1 && x[i] < value) {
            i++;
        }
        double dx = x[i] - x[i - 1];
        return dx == 0.0 ? y[i] : y[i - 1] + (y[i] - y[i - 1]) * (value - x[i - 1]) / dx;
    }

    /** @return the smallest flow of the curve, or -Float.MAX_VALUE without one */
    public double getMinFlow(int curve) {
        return load() ? flows[0] : MISSING;
    }

    /** @return the largest flow of the curve, or -Float.MAX_VALUE without one */
    public double getMaxFlow(int curve) {
        return load() ? flows[flows.length - 1] : MISSING;
    }

    /** @return the lowest elevation of the curve, or -Float.MAX_VALUE without one */
    public double getMinStage(int curve) {
        return load() ? stages[0] : MISSING;
    }

    /** @return the highest elevation of the curve, or -Float.MAX_VALUE without one */
    public double getMaxStage(int curve) {
        return load() ? stages[stages.length - 1] : MISSING;
    }

    /**
     * The curve's flow; gates are not set on a rating-curve spillway.
     */
    @Override
    public double getFlow(double stage) {
        double flow = getFlow(stage, false);
        return flow == MISSING ? 0.0 : Math.max(0.0, flow);
    }

    @Override
    protected double freeFlow(double head) {
        return 0.0;
    }

    @Override
    protected boolean readProperty(String key, String value) {
        if (key.equalsIgnoreCase("RatingCurve") || key.equalsIgnoreCase("Elevation-DischargeTable")) {
            curveName = value;
            stages = null;
            return true;
        }
        return false;
    }

    @Override
    public void writeSummary(PrintWriter pw) {
        super.writeSummary(pw);
        if (!curveName.isEmpty()) {
            pw.println("     Rating Curve: " + curveName);
        }
    }

    @Override
    public int countProblems() {
        return load() ? 0 : 1;
    }

    @Override
    public void reset() {
        stages = null;
        flows = null;
    }

    @Override
    protected void fireAuxiliaryChanged(boolean value) {
        super.fireAuxiliaryChanged(value);
        notify(RatingCurveObserver.class, o -> o.onAuxiliaryChanged(value));
    }
}
