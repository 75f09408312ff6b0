package hms.model.basin.snyder;

import hms.UnitDimension;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.UncertaintyParameter;
import hms.model.basin.Subbasin;
import hms.model.basin.transform.ScsTransform;
import hms.model.basin.transform.TransformMethod;
import hms.model.basin.transform.UnitgraphTransform;
import hms.util.ParameterLine;

import java.util.ArrayList;
import java.util.List;

/**
 * The Snyder unit hydrograph. The lag tp, in hours, is that of a storm of duration tr = tp / 5.5;
 * for the run's step Δt it becomes tpR = tp + (Δt - tr) / 4, the peak comes at Δt / 2 + tpR, and
 * the peak flow is 0.275 Cp A / tpR cubic metres per second per millimetre, A in square
 * kilometres. The rise follows the dimensionless SCS unit hydrograph; its recession is stretched
 * so the hydrograph holds one millimetre over the subbasin.
 */
public class SnyderTransform extends UnitgraphTransform {

    private static final UncertaintyParameter LAG_TEMPLATE = new UncertaintyParameter(SnyderParameter.LAG,
            new ParameterValue(0.1, 500.0, 2, UnitDimension.NON_DIMENSIONAL, "HR", "HR"));
    private static final UncertaintyParameter CP_TEMPLATE = new UncertaintyParameter(SnyderParameter.CP,
            new ParameterValue(0.1, 1.0, 2, UnitDimension.NON_DIMENSIONAL, "", ""));
    private static final UncertaintyParameter STREAM_LENGTH_TEMPLATE = new UncertaintyParameter(SnyderParameter.STREAM_LENGTH,
            new ParameterValue(0.0, 1000.0, 2, UnitDimension.LENGTH_MEDIUM, "KM", "MI"));
    private static final UncertaintyParameter CENTROID_LENGTH_TEMPLATE = new UncertaintyParameter(SnyderParameter.CENTROID_LENGTH,
            new ParameterValue(0.0, 1000.0, 2, UnitDimension.LENGTH_MEDIUM, "KM", "MI"));
    private static final UncertaintyParameter SLOPE_TEMPLATE = new UncertaintyParameter(SnyderParameter.WEIGHTED_SLOPE,
            new ParameterValue(0.0, 1000.0, 4, UnitDimension.NON_DIMENSIONAL, "M/KM", "FT/MI"));
    private static final UncertaintyParameter CHANNEL_TEMPLATE = new UncertaintyParameter(SnyderParameter.PERCENT_CHANNEL,
            new ParameterValue(0.0, 100.0, 2, UnitDimension.NON_DIMENSIONAL, "%", "%"));
    private static final UncertaintyParameter URBAN_TEMPLATE = new UncertaintyParameter(SnyderParameter.PERCENT_URBAN,
            new ParameterValue(0.0, 100.0, 2, UnitDimension.NON_DIMENSIONAL, "%", "%"));
    private static final UncertaintyParameter SAND_TEMPLATE = new UncertaintyParameter(SnyderParameter.PERCENT_SAND,
            new ParameterValue(0.0, 100.0, 2, UnitDimension.NON_DIMENSIONAL, "%", "%"));

    private final UncertaintyParameter lag;
    private final UncertaintyParameter peakingCoefficient;
    private final UncertaintyParameter streamLength;
    private final UncertaintyParameter centroidLength;
    private final UncertaintyParameter weightedSlope;
    private final UncertaintyParameter percentChannel;
    private final UncertaintyParameter urbanization;
    private final UncertaintyParameter sand;
    private SnyderMethod snyderMethod = SnyderMethod.STANDARD;
    private final List<SnyderTransformListener> listeners = new ArrayList<>();

    /**
     * @param subbasin the subbasin, or null for a template
     */
    public SnyderTransform(Subbasin subbasin) {
        super(subbasin);
        lag = copyOf(LAG_TEMPLATE, subbasin);
        peakingCoefficient = copyOf(CP_TEMPLATE, subbasin);
        streamLength = copyOf(STREAM_LENGTH_TEMPLATE, subbasin);
        centroidLength = copyOf(CENTROID_LENGTH_TEMPLATE, subbasin);
        weightedSlope = copyOf(SLOPE_TEMPLATE, subbasin);
        percentChannel = copyOf(CHANNEL_TEMPLATE, subbasin);
        urbanization = copyOf(URBAN_TEMPLATE, subbasin);
        sand = copyOf(SAND_TEMPLATE, subbasin);
    }

    @Override
    public TransformMethod getTransformMethod() {
        return TransformMethod.SNYDER;
    }

    /** @return how the lag and the peaking coefficient are given */
    public SnyderMethod getSnyderMethod() { return snyderMethod; }
    /** @return how the lag and the peaking coefficient are given */
    public SnyderMethod getMethod() { return snyderMethod; }

    /** @param method how the lag and the peaking coefficient are given */
    public void setSnyderMethod(SnyderMethod method) {
        snyderMethod = method;
        changed();
    }

    /** @return a copy of the stream length */
    public ParameterValue getStreamLength() { return new ParameterValue(streamLength.getValue()); }
    /** @return a copy of the length to the centroid */
    public ParameterValue getCentroidLength() { return new ParameterValue(centroidLength.getValue()); }
    /** @return a copy of the weighted slope */
    public ParameterValue getWeightedSlope() { return new ParameterValue(weightedSlope.getValue()); }
    /** @return a copy of the weighted slope; see getWeightedSlope */
    public ParameterValue getSlope() { return getWeightedSlope(); }
    /** @return a copy of the share of the stream that is channelized */
    public ParameterValue getPercentChannel() { return new ParameterValue(percentChannel.getValue()); }
    /** @return a copy of the share of the subbasin that is urban */
    public ParameterValue getUrbanization() { return new ParameterValue(urbanization.getValue()); }
    /** @return a copy of the share of the soil that is sand */
    public ParameterValue getSand() { return new ParameterValue(sand.getValue()); }
    /** @return a copy of the peaking coefficient */
    public ParameterValue getPeakingCoefficient() { return new ParameterValue(peakingCoefficient.getValue()); }
    /** @return a copy of the lag */
    public ParameterValue getLag() { return new ParameterValue(lag.getValue()); }

    /** @param text the stream length @return 0, or -3 for text that is not a number */
    public int setStreamLength(String text) { return set(streamLength, text); }
    /** @param text the length to the centroid @return 0, or -3 for text that is not a number */
    public int setCentroidLength(String text) { return set(centroidLength, text); }
    /** @param text the weighted slope @return 0, or -3 for text that is not a number */
    public int setWeightedSlope(String text) { return set(weightedSlope, text); }
    /** @param text the weighted slope @return 0, or -3 for text that is not a number */
    public int setSlope(String text) { return setWeightedSlope(text); }
    /** @param text the channelized share @return 0, or -3 for text that is not a number */
    public int setPercentChannel(String text) { return set(percentChannel, text); }
    /** @param text the urban share @return 0, or -3 for text that is not a number */
    public int setUrbanization(String text) { return set(urbanization, text); }
    /** @param text the sand share @return 0, or -3 for text that is not a number */
    public int setSand(String text) { return set(sand, text); }
    /** @param text the peaking coefficient @return 0, or -3 for text that is not a number */
    public int setPeakingCoefficient(String text) { return set(peakingCoefficient, text); }
    /** @param text the lag @return 0, or -3 for text that is not a number */
    public int setLag(String text) { return set(lag, text); }

    /**
     * Sets a parameter from text and tells the listeners.
     */
    private int set(UncertaintyParameter parameter, String text) {
        try {
            if (parameter.setFromString(text)) {
                changed();
            }
            return 0;
        } catch (NumberFormatException e) {
            return -3;
        }
    }

    /**
     * Marks the transform changed and tells the listeners.
     */
    private void changed() {
        markChanged();
        List<SnyderTransformListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        copy.forEach(SnyderTransformListener::refresh);
    }

    /** @param listener a listener to tell of changes */
    void addListener(SnyderTransformListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /** @param listener a listener no longer told */
    void removeListener(SnyderTransformListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public List<UncertaintyParameter> getParameters() {
        List<UncertaintyParameter> result = new ArrayList<>();
        if (snyderMethod == SnyderMethod.STANDARD) {
            result.add(lag);
            result.add(peakingCoefficient);
        } else {
            result.add(streamLength);
            result.add(centroidLength);
            result.add(weightedSlope);
            result.add(snyderMethod == SnyderMethod.TULSA ? percentChannel : sand);
            result.add(urbanization);
            result.add(peakingCoefficient);
        }
        return result;
    }

    @Override
    protected boolean applyRecord(ParameterLine record) {
        if (record.key.equalsIgnoreCase("SnyderMethod")) {
            snyderMethod = SnyderMethod.fromName(record.value);
            record.done = true;
            return true;
        }
        // The lag of a Snyder transform is stored under the key "SnyderLag" or "Lag".
        if (record.key.equalsIgnoreCase("Lag")) {
            lag.setHecDouble(UncertaintyParameter.parseHecDouble(record.value));
            record.done = true;
            return true;
        }
        return false;
    }

    @Override
    protected double[] buildUnitGraph(double hours, double areaKm2) {
        if (snyderMethod != SnyderMethod.STANDARD) {
            // The regressions of the other methods are not part of this program yet.
            Object[] args = { subbasin == null ? "" : subbasin.getName() };
            if (subbasin != null) {
                subbasin.postMessage(44630, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
            return new double[0];
        }
        double tp = valueOf(lag);
        double cp = valueOf(peakingCoefficient);
        double tr = tp / 5.5;
        double tpr = tp + 0.25 * (hours - tr);
        double peakTime = hours / 2.0 + tpr;
        double peak = 0.275 * cp * areaKm2 / tpr;
        // The recession is stretched by stretch so the whole holds one millimetre over the area.
        double total = areaKm2 * 1000.0 / (3600.0 * peak * peakTime);
        double rise = integral(0.0, 1.0);
        double fall = integral(1.0, 5.0);
        double stretch = Math.max(0.1, (total - rise) / fall);
        int count = (int) Math.ceil((1.0 + 4.0 * stretch) * peakTime / hours);
        double[] ordinates = new double[Math.max(1, count)];
        for (int j = 0; j < ordinates.length; j++) {
            double t = (j + 1) * hours / peakTime;
            double shape = t <= 1.0 ? ScsTransform.dimensionless(t) : ScsTransform.dimensionless(1.0 + (t - 1.0) / stretch);
            ordinates[j] = peak * shape;
        }
        return normalize(ordinates, hours, areaKm2);
    }

    /**
     * @return the area under the dimensionless SCS unit hydrograph between two times over the
     *         time to peak
     */
    private static double integral(double from, double to) {
        int n = 400;
        double h = (to - from) / n;
        double sum = 0.0;
        for (int i = 0; i < n; i++) {
            sum += h * 0.5 * (ScsTransform.dimensionless(from + i * h) + ScsTransform.dimensionless(from + (i + 1) * h));
        }
        return sum;
    }

    /**
     * @param name a parameter's name
     * @param precision the precision of the parameter
     * @return a new parameter of the method
     */
    public static Parameter<?> findParameter(String name, int precision) {
        for (UncertaintyParameter template : List.of(LAG_TEMPLATE, CP_TEMPLATE, STREAM_LENGTH_TEMPLATE,
                CENTROID_LENGTH_TEMPLATE, SLOPE_TEMPLATE, CHANNEL_TEMPLATE, URBAN_TEMPLATE, SAND_TEMPLATE)) {
            if (template.getName().equalsIgnoreCase(name)) {
                return new UncertaintyParameter(template, precision);
            }
        }
        throw new IllegalArgumentException(name + " is not a valid Snyder parameter");
    }
}
