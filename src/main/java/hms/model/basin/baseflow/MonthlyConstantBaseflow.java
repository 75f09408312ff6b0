package hms.model.basin.baseflow;

import hms.ParameterValue;
import hms.model.ModelOption;
import hms.model.TimeStep;
import hms.model.basin.Subbasin;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * The monthly constant baseflow: the baseflow of every step is the constant given for the step's
 * month, so it changes only at the turn of a month. A month without a value gives no baseflow.
 */
public class MonthlyConstantBaseflow extends ParameterBaseflow {

    /** The baseflow of each month, January first. */
    private final ParameterValue[] monthlyRates = monthlyValues();

    /**
     * @param subbasin the subbasin the baseflow belongs to
     */
    public MonthlyConstantBaseflow(Subbasin subbasin) {
        super(subbasin, List.of());
    }

    @Override
    public BaseflowMethod getComponentType() {
        return BaseflowMethod.MONTHLY_CONSTANT;
    }

    @Override
    protected ModelOption initialFlowKey() {
        return null;
    }

    @Override
    protected ModelOption initialRatioKey() {
        return null;
    }

    /**
     * @param month the month, 0 for January
     * @return the baseflow of the month; undefined when none was given
     */
    public ParameterValue getMonthlyRate(int month) {
        return monthlyRates[month];
    }

    /**
     * @param month the month, 0 for January
     * @param value the baseflow of the month
     * @return 0 on success, non-zero when the text is no number
     */
    public int setMonthlyRate(int month, String value) {
        int result = monthlyRates[month].setFromString(value, 2);
        notifyChanged();
        return result;
    }

    @Override
    public double computeBaseflow(TimeStep ts) {
        // The step's own month decides, with no state carried between steps.
        ParameterValue rate = monthlyRates[ts.getDate().getMonthValue() - 1];
        return rate.isDefined() ? rate.getSiValue().value() : 0.0;
    }

    @Override
    public void routeBaseflow(TimeStep timeStep) {
        baseflow = computeBaseflow(timeStep);
        getFlowSeries().setEndValue(timeStep, baseflow);
    }

    @Override
    protected boolean applyRecord(ParameterLine line) {
        return readMonthly(line, "Baseflow", monthlyRates);
    }

    /**
     * Copies the method's parameters and its monthly values, which the parameters leave out.
     */
    @Override
    public synchronized void copyStateFrom(Baseflow source) {
        super.copyStateFrom(source);
        if (source instanceof MonthlyConstantBaseflow other) {
            for (int i = 0; i < monthlyRates.length; i++) {
                monthlyRates[i].copyFrom(other.monthlyRates[i]);
            }
        }
    }

    @Override
    public synchronized void writeState(PrintWriter out) {
        super.writeState(out);
        writeMonthly(out, "Baseflow", monthlyRates);
    }
}
