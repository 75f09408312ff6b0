package hms.model.basin.transform;

import hms.ParameterValue;
import hms.UnitDimension;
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
 * hydrograph of those values. With the method of Maricopa County the regression below gives Tc and
 * R of the intensity of each step's excess, and that step's excess runs off by their unit
 * hydrograph.
 */
public class ClarkTransform extends UnitgraphTransform {

    private static final UncertaintyParameter TC_TEMPLATE = new UncertaintyParameter(TransformParameter.TIME_OF_CONCENTRATION,
            new ParameterValue(0.01, 1000.0, 2, UnitDimension.NON_DIMENSIONAL, "HR", "HR"));

    private static final UncertaintyParameter R_TEMPLATE = new UncertaintyParameter(TransformParameter.STORAGE_COEFFICIENT,
            new ParameterValue(0.01, 1000.0, 2, UnitDimension.NON_DIMENSIONAL, "HR", "HR"));

    /**
     * The regression of Maricopa County gives Tc = 11.4 L^0.5 Kb^0.52 S^-0.31 i^-0.38 and
     * R = 0.37 Tc^1.11 L^0.8 A^-0.57, in hours, of the watershed's length L, in miles, its slope
     * S, in feet per mile, its resistance coefficient Kb, its area A, in square miles, and the
     * intensity i of the excess, in inches per hour. The order is the one the Clark wizard sets
     * them in.
     */
    private static final List<UncertaintyParameter> REGRESSION_TEMPLATES = List.of(
            regressionTemplate(TransformParameter.WATERSHED_LENGTH, "MI"),
            regressionTemplate(TransformParameter.WATERSHED_SLOPE, "FT/MI"),
            regressionTemplate(TransformParameter.RESISTANCE_COEFFICIENT, ""));

    /** Square kilometres in a square mile. */
    private static final double KM2_PER_MI2 = 2.589988;

    private final UncertaintyParameter timeOfConcentration;
    private final UncertaintyParameter storageCoefficient;
    /** The parameters of the regression, in the order of {@link #REGRESSION_TEMPLATES}. */
    private final List<UncertaintyParameter> regression = new ArrayList<>();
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

    /** Tc and R, or the parameters of the regression of Maricopa County when it gives them. */
    @Override
    public List<UncertaintyParameter> getParameters() {
        if (method == ClarkSource.MARICOPA_COUNTY) {
            return new ArrayList<>(regression);
        }
        List<UncertaintyParameter> result = new ArrayList<>();
        result.add(timeOfConcentration);
        result.add(storageCoefficient);
        return result;
    }

    /** The Clark method is written after the parameters, so a file may hold those of either. */
    @Override
    protected List<UncertaintyParameter> getRecordParameters() {
        List<UncertaintyParameter> result = new ArrayList<>(regression);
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
        if (method == ClarkSource.MARICOPA_COUNTY) {
            return convolve(excess, excess > 0.0 ? maricopaGraph(excess / stepHours / 25.4) : new double[0]);
        }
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

    /** The regression gives each step its own unit hydrograph, so none is built ahead. */
    @Override
    protected double[] buildUnitGraph(double hours, double areaKm2) {
        if (method == ClarkSource.MARICOPA_COUNTY) {
            return new double[0];
        }
        return clarkGraph(hours, areaKm2, valueOf(timeOfConcentration), valueOf(storageCoefficient));
    }

    /**
     * @param intensity the intensity of a step's excess, in inches per hour
     * @return the unit hydrograph of the Tc and R the regression of Maricopa County gives for it
     */
    private double[] maricopaGraph(double intensity) {
        double length = valueOf(regression.get(0));
        double tc = 11.4 * Math.sqrt(length) * Math.pow(valueOf(regression.get(2)), 0.52)
                * Math.pow(valueOf(regression.get(1)), -0.31) * Math.pow(intensity, -0.38);
        double r = 0.37 * Math.pow(tc, 1.11) * Math.pow(length, 0.8) * Math.pow(getAreaKm2() / KM2_PER_MI2, -0.57);
        long key = Math.round(tc * 1000.0) * 1_000_000L + Math.round(r * 1000.0);
        return variableGraphs.computeIfAbsent(key, k -> clarkGraph(stepHours, getAreaKm2(), tc, r));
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
        List<UncertaintyParameter> templates = new ArrayList<>(REGRESSION_TEMPLATES);
        templates.addAll(List.of(TC_TEMPLATE, R_TEMPLATE));
        return findParameter(templates, name, precision);
    }
}
