package hms.model.basin.transform;

import hms.UnitDimension;
import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.UncertaintyParameter;
import hms.model.basin.Subbasin;

import java.util.ArrayList;
import java.util.List;

/**
 * The SCS unit hydrograph. The lag, in minutes, fixes the time to peak Tp = Δt / 2 + lag; the
 * dimensionless unit hydrograph of the Soil Conservation Service gives the flow as a share of the
 * peak at each time over Tp, and the ordinates at the ends of the run's steps are scaled to hold
 * one millimetre over the subbasin.
 */
public class ScsTransform extends UnitgraphTransform {

    /** Times over the time to peak of the dimensionless unit hydrograph. */
    private static final double[] TIME = { 0.0, 0.1, 0.2, 0.3, 0.4, 0.5, 0.6, 0.7, 0.8, 0.9, 1.0, 1.1, 1.2, 1.3,
        1.4, 1.5, 1.6, 1.7, 1.8, 1.9, 2.0, 2.2, 2.4, 2.6, 2.8, 3.0, 3.2, 3.4, 3.6, 3.8, 4.0, 4.5, 5.0 };

    /** Flows over the peak flow of the dimensionless unit hydrograph. */
    private static final double[] FLOW = { 0.0, 0.03, 0.10, 0.19, 0.31, 0.47, 0.66, 0.82, 0.93, 0.99, 1.0, 0.99,
        0.93, 0.86, 0.78, 0.68, 0.56, 0.46, 0.39, 0.33, 0.28, 0.207, 0.147, 0.107, 0.077, 0.055, 0.04, 0.029,
        0.021, 0.015, 0.011, 0.005, 0.0 };

    private static final UncertaintyParameter LAG_TEMPLATE = new UncertaintyParameter(TransformParameter.LAG,
            new ParameterValue(0.1, 30000.0, 2, UnitDimension.NON_DIMENSIONAL, "MIN", "MIN"));

    private final UncertaintyParameter lag;

    /**
     * @param subbasin the subbasin, or null for a template
     */
    public ScsTransform(Subbasin subbasin) {
        super(subbasin);
        lag = copyOf(LAG_TEMPLATE, subbasin);
    }

    @Override
    public TransformMethod getTransformMethod() {
        return TransformMethod.SCS_TRANSFORM;
    }

    @Override
    public String getUnitgraphType() {
        return "Standard";
    }

    /** @return the lag parameter, in minutes */
    public UncertaintyParameter getLag() {
        return lag;
    }

    @Override
    public List<UncertaintyParameter> getParameters() {
        List<UncertaintyParameter> result = new ArrayList<>();
        result.add(lag);
        return result;
    }

    /**
     * @param t a time over the time to peak
     * @return the flow over the peak flow, by straight lines between the table's points
     */
    public static double dimensionless(double t) {
        if (t <= 0.0 || t >= TIME[TIME.length - 1]) {
            return 0.0;
        }
        int i = 1;
        while (TIME[i] < t) {
            i++;
        }
        double f = (t - TIME[i - 1]) / (TIME[i] - TIME[i - 1]);
        return FLOW[i - 1] + f * (FLOW[i] - FLOW[i - 1]);
    }

    @Override
    protected double[] buildUnitGraph(double hours, double areaKm2) {
        double peakTime = hours / 2.0 + valueOf(lag) / 60.0;
        int count = (int) Math.ceil(TIME[TIME.length - 1] * peakTime / hours);
        double[] ordinates = new double[Math.max(1, count)];
        for (int j = 0; j < ordinates.length; j++) {
            ordinates[j] = dimensionless((j + 1) * hours / peakTime);
        }
        return normalize(ordinates, hours, areaKm2);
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
