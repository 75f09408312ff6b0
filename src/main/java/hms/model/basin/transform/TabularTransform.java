package hms.model.basin.transform;

import hms.model.basin.Subbasin;
import hms.util.ParameterLine;

/**
 * The user-specified unit hydrograph: the ordinates of the subbasin's unit hydrograph are given at
 * an interval of their own, for one millimetre of excess; the transform takes them at the run's
 * step by straight lines between them.
 */
public class TabularTransform extends UnitgraphTransform {

    private String unitHydrographName = "";
    /** The given ordinates, in cubic metres per second per millimetre. */
    private double[] given = new double[0];
    /** The interval of the given ordinates, in hours. */
    private double givenHours = 1.0;

    /**
     * @param subbasin the subbasin, or null for a template
     */
    public TabularTransform(Subbasin subbasin) {
        super(subbasin);
    }

    @Override
    public TransformMethod getTransformMethod() {
        return TransformMethod.TABULAR_TRANSFORM;
    }

    /** @return the name of the unit hydrograph */
    public String getUnitHydrographName() {
        return unitHydrographName;
    }

    /**
     * @param ordinates the ordinates at the ends of the intervals, in cubic metres per second per
     *        millimetre
     * @param hours the interval of the ordinates, in hours
     */
    public void setUnitHydrograph(double[] ordinates, double hours) {
        given = ordinates.clone();
        givenHours = hours;
        markChanged();
    }

    @Override
    protected boolean applyRecord(ParameterLine record) {
        if (record.key.equalsIgnoreCase("UnitHydrograph") || record.key.equalsIgnoreCase("UnitHydrographName")) {
            unitHydrographName = record.value;
            record.done = true;
            return true;
        }
        return false;
    }

    @Override
    protected double[] buildUnitGraph(double hours, double areaKm2) {
        if (given.length == 0) {
            return new double[0];
        }
        int count = (int) Math.ceil(given.length * givenHours / hours);
        double[] ordinates = new double[Math.max(1, count)];
        for (int j = 0; j < ordinates.length; j++) {
            double t = (j + 1) * hours / givenHours;
            int i = (int) Math.floor(t);
            double f = t - i;
            double low = i == 0 ? 0.0 : i <= given.length ? given[i - 1] : 0.0;
            double high = i < given.length ? given[i] : 0.0;
            ordinates[j] = low + f * (high - low);
        }
        return normalize(ordinates, hours, areaKm2);
    }
}
