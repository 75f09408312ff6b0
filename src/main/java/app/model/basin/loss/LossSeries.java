package app.model.basin.loss;

import hec.heclib.dss.DssDataType;

import hms.model.TimeStep;
import hms.model.data.DataUnits;
import hms.model.data.ManagedTimeSeries;

/**
 * A result series of a loss method, written by the accumulators that sum the method's cells. An
 * instant value is the one at the end of a step and a period value, which the accumulators also
 * call extended, is the one over the step; both are kept in the step's slot, and the series'
 * data type tells which the series holds. The accumulators of the package name the writes in
 * three ways, each kept here.
 */
public class LossSeries extends ManagedTimeSeries {

    /**
     * @param dataType the kind of values: instant or period, cumulative or average
     * @param units the units of the values; the values are kept in the first, SI, units
     */
    public LossSeries(DssDataType dataType, DataUnits units) {
        super(dataType, 2, units);
    }

    /**
     * @param step the step
     * @param value the value at the end of the step
     */
    public void setInstantValue(TimeStep step, double value) {
        setEndValue(step, value);
    }

    /**
     * @param step the step
     * @param value the value over the step
     */
    public void setPeriodValue(TimeStep step, double value) {
        setEndValue(step, value);
    }

    /**
     * @param step the step
     * @param value the value over the step, see setPeriodValue
     */
    public void storeExtended(TimeStep step, double value) {
        setPeriodValue(step, value);
    }

    /**
     * @param step the step
     * @param value the value at the end of the step, see setInstantValue
     */
    public void set(TimeStep step, double value) {
        setInstantValue(step, value);
    }

    /**
     * @param step the step
     * @param value the value over the step, see setPeriodValue
     */
    public void setExtended(TimeStep step, double value) {
        setPeriodValue(step, value);
    }
}
