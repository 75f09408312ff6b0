package hms.model.basin.transform;

import hms.ParameterValue;
import hms.Dimension2;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.UncertaintyParameter;
import hms.model.basin.Subbasin;
import hms.model.data.RatingTable;
import hms.model.data.grid.DataType;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Clark unit hydrograph. The excess is first carried to the outlet by the time-area curve of
 * the subbasin over the time of concentration Tc, then routed through a linear reservoir with the
 * storage coefficient R: O(j) = CA × I(j) + (1 - CA) × O(j-1), CA = Δt / (R + Δt / 2). The
 * time-area curve is the named table of the project's paired data, the cumulative percent of the
 * area against the time as a percent of Tc; without one the subbasin takes the synthetic curve
 * A = 1.414 T^1.5 for T ≤ 0.5 and 1 - A = 1.414 (1 - T)^1.5 above, T being time over Tc. With
 * the variable method Tc and R are multiplied by the percents the named excess curves give for
 * the excess of each step, in millimetres per hour, and that step's excess runs off by the unit
 * hydrograph of those values.
 */
public class ClarkTransform extends UnitgraphTransform {

    private static final UncertaintyParameter TC_TEMPLATE = new UncertaintyParameter(TransformParameter.TIME_OF_CONCENTRATION,
            new ParameterValue(0.01, 1000.0, 2, Dimension2.NON_DIMENSIONAL, "HR", "HR"));

    private static final UncertaintyParameter R_TEMPLATE = new UncertaintyParameter(TransformParameter.STORAGE_COEFFICIENT,
            new ParameterValue(0.01, 1000.0, 2, Dimension2.NON_DIMENSIONAL, "HR", "HR"));

    private final UncertaintyParameter timeOfConcentration;
    private final UncertaintyParameter storageCoefficient;
    private ClarkSource method = ClarkSource.SPECIFIED;
    private String timeAreaCurve = "";
    private String excessTcCurve = "";
    private String excessRCurve = "";
    /** The curves of the compute, read from the project's paired data; null when not named. */
    private RatingTable timeAreaTable;
    private RatingTable tcTable;
    private RatingTable rTable;
    /** The unit hydrographs of the variable method, by the shares of Tc and R they are built for. */
    private final Map<Long, double[]> variableGraphs = new HashMap<>();
    private double stepHours = 1.0;

    /**
     * @param subbasin the subbasin, or null for a template
     */
    public ClarkTransform(Subbasin subbasin) {
        super(subbasin);
        timeOfConcentration = copyOf(TC_TEMPLATE, subbasin);
        storageCoefficient = copyOf(R_TEMPLATE, subbasin);
    }

    @Override
    public TransformMethod getTransformMethod() {
        return TransformMethod.CLARK;
    }

    /** @return how Tc and R are given */
    public ClarkSource getClarkMethod() { return method; }
    /** @return how Tc and R are given */
    public ClarkSource getMethod() { return method; }
    /** @param source how Tc and R are given */
    public void setClarkMethod(ClarkSource source) { method = source; markChanged(); }
    /** @return "Default" for the synthetic time-area curve, else "Specified" */
    public String getTimeAreaMethod() { return timeAreaCurve.isEmpty() ? "Default" : "Specified"; }
    /** @return the name of the time-area curve, empty for the synthetic one */
    public String getTimeAreaCurve() { return timeAreaCurve; }
    /** @return the name of the curve of Tc against excess, for the variable method */
    public String getExcessTcCurve() { return excessTcCurve; }
    /** @return the name of the curve of R against excess, for the variable method */
    public String getExcessRCurve() { return excessRCurve; }
    /** @return the time of concentration parameter, in hours */
    public UncertaintyParameter getTimeOfConcentration() { return timeOfConcentration; }
    /** @return the storage coefficient parameter, in hours */
    public UncertaintyParameter getStorageCoefficient() { return storageCoefficient; }

    @Override
    public List<UncertaintyParameter> getParameters() {
        List<UncertaintyParameter> result = new ArrayList<>();
        result.add(timeOfConcentration);
        result.add(storageCoefficient);
        return result;
    }

    @Override
    protected boolean applyRecord(ParameterLine record) {
        if (record.key.equalsIgnoreCase("ClarkMethod") || record.key.equalsIgnoreCase("ModClarkMethod")) {
            method = ClarkSource.fromName(record.value);
        } else if (record.key.equalsIgnoreCase("TimeAreaCurve")) {
            timeAreaCurve = record.value;
        } else if (record.key.equalsIgnoreCase("ExcessTcCurve")) {
            excessTcCurve = record.value;
        } else if (record.key.equalsIgnoreCase("ExcessRCurve")) {
            excessRCurve = record.value;
        } else {
            return false;
        }
        record.done = true;
        return true;
    }

    @Override
    public int writeParameters(PrintWriter out) {
        int status = super.writeParameters(out);
        out.println("     Clark Method: " + method);
        if (!timeAreaCurve.isEmpty()) {
            out.println("     Time Area Curve: " + timeAreaCurve);
        }
        if (!excessTcCurve.isEmpty()) {
            out.println("     Excess Tc Curve: " + excessTcCurve);
        }
        if (!excessRCurve.isEmpty()) {
            out.println("     Excess R Curve: " + excessRCurve);
        }
        return status;
    }

    /**
     * Reads the named curves from the project's paired data, then builds the unit hydrograph.
     */
    @Override
    public void startCompute(int intervalMinutes) {
        timeAreaTable = pairedData(timeAreaCurve, DataType.PERCENT_TABLE);
        tcTable = method == ClarkSource.VARIABLE ? pairedData(excessTcCurve, DataType.PERCENT_TABLE) : null;
        rTable = method == ClarkSource.VARIABLE ? pairedData(excessRCurve, DataType.PERCENT_TABLE) : null;
        variableGraphs.clear();
        stepHours = intervalMinutes / 60.0;
        super.startCompute(intervalMinutes);
    }

    /**
     * The cumulative share of the area that drains to the outlet within a time.
     *
     * @param t the time over the time of concentration
     * @return the share of the area, from 0 to 1
     */
    protected double timeArea(double t) {
        if (t <= 0.0) {
            return 0.0;
        }
        if (t >= 1.0) {
            return 1.0;
        }
        if (timeAreaTable != null) {
            return Math.max(0.0, Math.min(1.0, timeAreaTable.interpolate(t * 100.0, 1) / 100.0));
        }
        return t <= 0.5 ? 1.414 * Math.pow(t, 1.5) : 1.0 - 1.414 * Math.pow(1.0 - t, 1.5);
    }

    /**
     * With the variable method, runs the step's excess off by the unit hydrograph of the Tc and R
     * its intensity gives; else by the unit hydrograph of the compute.
     */
    @Override
    protected double transform(TimeStep step, double excess) {
        if (tcTable == null || rTable == null) {
            return super.transform(step, excess);
        }
        double intensity = excess / stepHours;
        double tcShare = tcTable.interpolate(intensity * rateFactor(tcTable), 1) / 100.0;
        double rShare = rTable.interpolate(intensity * rateFactor(rTable), 1) / 100.0;
        long key = Math.round(tcShare * 1000.0) * 1_000_000L + Math.round(rShare * 1000.0);
        double[] graph = variableGraphs.computeIfAbsent(key, k -> clarkGraph(stepHours, getAreaKm2(),
                valueOf(timeOfConcentration) * tcShare, valueOf(storageCoefficient) * rShare));
        return convolve(excess, graph);
    }

    /**
     * @param table an excess curve
     * @return the factor from millimetres per hour to the units of its excess column
     */
    private static double rateFactor(RatingTable table) {
        String units = table.getXUnits() == null ? "" : table.getXUnits().toUpperCase();
        return units.startsWith("IN") ? 1.0 / 25.4 : 1.0;
    }

    @Override
    protected double[] buildUnitGraph(double hours, double areaKm2) {
        return clarkGraph(hours, areaKm2, valueOf(timeOfConcentration), valueOf(storageCoefficient));
    }

    /**
     * @param hours the length of the step, in hours
     * @param areaKm2 the area, in square kilometres
     * @param tc the time of concentration, in hours
     * @param r the storage coefficient, in hours
     * @return the ordinates of the Clark unit hydrograph, in cubic metres per second per millimetre
     */
    private double[] clarkGraph(double hours, double areaKm2, double tc, double r) {
        double ca = hours / (r + 0.5 * hours);
        List<Double> result = new ArrayList<>();
        double outflow = 0.0;
        double peak = 0.0;
        int translation = (int) Math.ceil(tc / hours - 1e-9);
        for (int j = 1; j < 100000; j++) {
            // The inflow of step j: the area that arrives in it, one millimetre deep, as a flow.
            double area = areaKm2 * (timeArea(j * hours / tc) - timeArea((j - 1) * hours / tc));
            double inflow = area * 1000.0 / (hours * 3600.0);
            outflow = ca * inflow + (1.0 - ca) * outflow;
            result.add(outflow);
            peak = Math.max(peak, outflow);
            if (j > translation && outflow <= peak * 1e-6) {
                break;
            }
        }
        double[] ordinates = new double[result.size()];
        for (int j = 0; j < ordinates.length; j++) {
            ordinates[j] = result.get(j);
        }
        return ordinates;
    }

    /**
     * @param name a parameter's name
     * @param precision the precision of the parameter
     * @return a new parameter of the method
     */
    public static Parameter<?> findParameter(String name, int precision) {
        return findParameter(List.of(TC_TEMPLATE, R_TEMPLATE), name, precision);
    }
}
