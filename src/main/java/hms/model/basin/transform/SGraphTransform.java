package hms.model.basin.transform;

import hec.heclib.util.HecDoubleArray;

import hms.Dimension2;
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
 * millimetre over the subbasin, as a flow.
 */
public class SGraphTransform extends UnitgraphTransform implements LagElement {

    private static final UncertaintyParameter LAG_TEMPLATE = new UncertaintyParameter(TransformParameter.LAG_TIME,
            new ParameterValue(0.01, 1000.0, 2, Dimension2.NON_DIMENSIONAL, "HR", "HR"));

    private final UncertaintyParameter lag;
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

    @Override
    public List<UncertaintyParameter> getParameters() {
        List<UncertaintyParameter> result = new ArrayList<>();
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
        double lagHours = valueOf(lag);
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
        return findParameter(List.of(LAG_TEMPLATE), name, precision);
    }
}
