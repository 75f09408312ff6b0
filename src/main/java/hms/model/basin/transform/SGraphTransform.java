package hms.model.basin.transform;

import hec.heclib.util.HecDoubleArray;

import hms.UnitDimension;
import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.UncertaintyParameter;
import hms.model.basin.Subbasin;
import hms.model.basin.lag.LagElement;
import hms.model.basin.lag.LagElementListener;
import hms.model.basin.lag.LagMethod;
import hms.model.data.RatingTable;
import hms.model.data.grid.DataType;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user-specified S-graph transform. The S-graph gives the share of the runoff volume that has
 * passed the outlet against the time since the excess began, as percents of the lag; the unit
 * hydrograph's ordinate of a step is the growth of the S-graph over the step, times one
 * millimetre over the subbasin, as a flow. The lag is specified, or given by the regression of
 * Maricopa County of the subbasin's flow path.
 */
public class SGraphTransform extends UnitgraphTransform implements LagElement {

    private static final UncertaintyParameter LAG_TEMPLATE = new UncertaintyParameter(TransformParameter.LAG_TIME,
            new ParameterValue(0.01, 1000.0, 2, UnitDimension.NON_DIMENSIONAL, "HR", "HR"));

    /**
     * The regression of Maricopa County gives the lag, in hours, as C × (L × Lca / S^b)^m: of the
     * length L of the longest flow path and the length Lca along it to the point nearest the
     * centroid, in miles, its slope S, in feet per mile, the coefficient C and the exponents m and
     * b. The order is the one the terrain wizard sets them in.
     */
    private static final List<UncertaintyParameter> REGRESSION_TEMPLATES = List.of(
            regressionTemplate(TransformParameter.FLOW_PATH_LENGTH, "MI"),
            regressionTemplate(TransformParameter.FLOW_PATH_SLOPE, "FT/MI"),
            regressionTemplate(TransformParameter.CENTROID_LENGTH, "MI"),
            regressionTemplate(TransformParameter.LAG_COEFFICIENT, ""),
            regressionTemplate(TransformParameter.LAG_EXPONENT, ""),
            regressionTemplate(TransformParameter.SLOPE_EXPONENT, ""));

    private final UncertaintyParameter lag;
    /** The parameters of the regression, in the order of {@link #REGRESSION_TEMPLATES}. */
    private final List<UncertaintyParameter> regression = new ArrayList<>();
    private LagMethod lagMethod = LagMethod.SPECIFIED;
    /** The editors told of changes to the lag. */
    private final List<LagElementListener> lagListeners = new CopyOnWriteArrayList<>();
    private String sGraph = "";
    /** The S-graph of the compute: times as percents of the lag, and cumulative percents of the volume. */
    private double[] times = new double[0];
    private double[] percents = new double[0];

    /**
     * @param subbasin the subbasin, or null for a template
     */
    public SGraphTransform(Subbasin subbasin) {
        super(subbasin);
        lag = copyOf(LAG_TEMPLATE, subbasin);
        REGRESSION_TEMPLATES.forEach(template -> regression.add(copyOf(template, subbasin)));
    }

    /**
     * @param type a parameter of the regression
     * @param units its units, the same in either unit system, as the regression is written in them
     * @return its template
     */
    private static UncertaintyParameter regressionTemplate(TransformParameter type, String units) {
        return new UncertaintyParameter(type, new ParameterValue(0.0, 1.0e6, 5, UnitDimension.NON_DIMENSIONAL, units, units));
    }

    /**
     * @return the lag, in hours: specified, or given by the regression of Maricopa County
     */
    public double getLagHours() {
        if (lagMethod != LagMethod.MARICOPA) {
            return valueOf(lag);
        }
        double length = valueOf(regression.get(0));
        double slope = valueOf(regression.get(1));
        double centroidLength = valueOf(regression.get(2));
        return valueOf(regression.get(3))
                * Math.pow(length * centroidLength / Math.pow(slope, valueOf(regression.get(5))), valueOf(regression.get(4)));
    }

    @Override
    public TransformMethod getTransformMethod() {
        return TransformMethod.S_GRAPH_TRANSFORM;
    }

    /** @return the name of the S-graph */
    public String getSGraph() { return sGraph; }
    /** @return how the lag is given */
    @Override
    public LagMethod getLagMethod() { return lagMethod; }
    /** @return how the lag is given; see getLagMethod */
    public LagMethod getSGraphMethod() { return lagMethod; }

    /**
     * Sets how the lag is given, and tells the editors.
     *
     * @param method the lag method
     */
    public void setLagMethod(LagMethod method) {
        if (lagMethod != method) {
            lagMethod = method;
            markChanged();
            lagListeners.forEach(listener -> listener.methodChanged(subbasin));
        }
    }

    /**
     * Names the S-graph, a percent table of the project's paired data, and tells the editors.
     *
     * @param name the table's name, empty for none
     */
    public void setSGraph(String name) {
        if (!sGraph.equals(name)) {
            sGraph = name;
            markChanged();
            lagListeners.forEach(listener -> listener.stateChanged(subbasin));
        }
    }

    @Override
    public void addLagListener(LagElementListener listener) { lagListeners.add(listener); }

    @Override
    public void removeLagListener(LagElementListener listener) { lagListeners.remove(listener); }

    /**
     * Reads the named S-graph from the project's paired data, a table of the cumulative percent of
     * the volume against the time as a percent of the lag, then builds the unit hydrograph. Without
     * the table the transform gives no runoff.
     */
    @Override
    public void startCompute(int intervalMinutes) {
        RatingTable table = pairedData(sGraph, DataType.PERCENT_TABLE);
        HecDoubleArray x = new HecDoubleArray();
        HecDoubleArray y = new HecDoubleArray();
        int rows = table == null ? 0 : table.loadValues(x, y);
        times = new double[rows];
        percents = new double[rows];
        for (int i = 0; i < rows; i++) {
            times[i] = x.element(i).value();
            percents[i] = y.element(i).value();
        }
        super.startCompute(intervalMinutes);
    }

    @Override
    public int writeParameters(PrintWriter out) {
        int status = super.writeParameters(out);
        out.println("     Lag Method: " + lagMethod);
        if (!sGraph.isEmpty()) {
            out.println("     S-Graph: " + sGraph);
        }
        return status;
    }

    /** The lag, or the parameters of the regression when it gives the lag. */
    @Override
    public List<UncertaintyParameter> getParameters() {
        return lagMethod == LagMethod.MARICOPA ? new ArrayList<>(regression) : new ArrayList<>(List.of(lag));
    }

    /** The lag method is written after the parameters, so a file may hold those of either. */
    @Override
    protected List<UncertaintyParameter> getRecordParameters() {
        List<UncertaintyParameter> result = new ArrayList<>(regression);
        result.add(lag);
        return result;
    }

    @Override
    protected boolean applyRecord(ParameterLine record) {
        if (record.key.equalsIgnoreCase("SGraph") || record.key.equalsIgnoreCase("S-Graph")) {
            sGraph = record.value;
        } else if (record.key.equalsIgnoreCase("LagMethod")) {
            lagMethod = LagMethod.fromName(record.value);
            lagListeners.forEach(listener -> listener.methodTypeChanged(lagMethod));
        } else {
            return false;
        }
        record.done = true;
        return true;
    }

    /**
     * @return the cumulative share of the volume at a time as a percent of the lag, by straight
     *         lines between the S-graph's points
     */
    private double sGraphAt(double lagPercent) {
        if (times.length == 0 || lagPercent <= times[0]) {
            return times.length == 0 ? 0.0 : percents[0] / 100.0;
        }
        for (int i = 1; i < times.length; i++) {
            if (lagPercent <= times[i]) {
                double f = (lagPercent - times[i - 1]) / (times[i] - times[i - 1]);
                return (percents[i - 1] + f * (percents[i] - percents[i - 1])) / 100.0;
            }
        }
        return percents[percents.length - 1] / 100.0;
    }

    @Override
    protected double[] buildUnitGraph(double hours, double areaKm2) {
        if (times.length == 0) {
            return new double[0];
        }
        double lagHours = getLagHours();
        int count = (int) Math.ceil(times[times.length - 1] / 100.0 * lagHours / hours);
        double[] ordinates = new double[Math.max(1, count)];
        for (int j = 0; j < ordinates.length; j++) {
            double share = sGraphAt((j + 1) * hours / lagHours * 100.0) - sGraphAt(j * hours / lagHours * 100.0);
            ordinates[j] = share * areaKm2 * 1000.0 / (hours * 3600.0);
        }
        return ordinates;
    }

    /**
     * @param name a parameter's name
     * @param precision the precision of the parameter
     * @return a new parameter of the method
     */
    public static Parameter<?> findParameter(String name, int precision) {
        List<UncertaintyParameter> templates = new ArrayList<>(REGRESSION_TEMPLATES);
        templates.add(LAG_TEMPLATE);
        return findParameter(templates, name, precision);
    }
}
