package app.model.basin.loss;

import hec.heclib.util.HecDouble;

import hms.UnitDimension;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.UncertaintyParameter;
import hms.model.basin.Subbasin;
import hms.model.basin.loss.LossParameter;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The SCS curve number loss method. The curve number fixes the potential retention
 * S = 25400 / CN - 254 millimetres; the initial abstraction, 0.2 S unless given, is lost first, and
 * of the precipitation P accumulated since the compute started the excess is
 * (P - Ia)² / (P - Ia + S). The excess of a step is the growth of that total.
 */
public class ScsMethod extends LossRateMethod implements AccountState {

    private static final UncertaintyParameter CURVE_NUMBER_TEMPLATE = new UncertaintyParameter(
            LossParameter.CURVE_NUMBER, new ParameterValue(1.0, 100.0, 2, UnitDimension.NON_DIMENSIONAL, "", ""));

    private static final UncertaintyParameter INITIAL_ABSTRACTION_TEMPLATE = new UncertaintyParameter(
            LossParameter.INITIAL_ABSTRACTION, new ParameterValue(0.0, 500.0, 2, UnitDimension.LENGTH_SHORT, "MM", "IN"));

    private final UncertaintyParameter curveNumber;
    private final UncertaintyParameter initialAbstraction;

    /** The potential retention of the compute, in millimetres. */
    private double retention;
    /** The initial abstraction of the compute, in millimetres. */
    private double abstraction;
    /** The pervious precipitation since the compute started, in millimetres. */
    private double cumulativePrecip;
    /** The pervious excess since the compute started, in millimetres. */
    private double cumulativeExcess;

    /**
     * @param subbasin the subbasin, or null for a template
     */
    public ScsMethod(Subbasin subbasin) {
        super(subbasin);
        curveNumber = copyOf(CURVE_NUMBER_TEMPLATE, subbasin);
        initialAbstraction = copyOf(INITIAL_ABSTRACTION_TEMPLATE, subbasin);
    }

    /**
     * @param source the method to copy
     * @param subbasin the subbasin of the copy
     */
    public ScsMethod(ScsMethod source, Subbasin subbasin) {
        super(source, subbasin);
        curveNumber = new UncertaintyParameter(source.curveNumber);
        initialAbstraction = new UncertaintyParameter(source.initialAbstraction);
    }

    @Override
    public LossMethod getLossMethod() {
        return LossMethod.SCS_LOSS;
    }

    /** @return a copy of the curve number */
    public ParameterValue getCurveNumber() {
        return new ParameterValue(curveNumber.getValue());
    }

    /** @return a copy of the initial abstraction; unset means 0.2 times the retention */
    public ParameterValue getInitialAbstraction() {
        return new ParameterValue(initialAbstraction.getValue());
    }

    /** @param value the curve number */
    public void setCurveNumber(double value) {
        assignParameterValue(curveNumber, new HecDouble(value, curveNumber.getValue().getPrecision()));
    }

    /** @param value the initial abstraction, in the units of the subbasin */
    public void setInitialAbstraction(double value) {
        assignParameterValue(initialAbstraction, new HecDouble(value, initialAbstraction.getValue().getPrecision()));
    }

    /** @param text the curve number as text @return 0, or -3 for text that is not a number */
    public int setCurveNumber(String text) {
        return assignParameterString(curveNumber, text);
    }

    /** @param text the initial abstraction as text @return 0, or -3 for text that is not a number */
    public int setInitialAbstraction(String text) {
        return assignParameterString(initialAbstraction, text);
    }

    @Override
    public List<UncertaintyParameter> getParameters() {
        List<UncertaintyParameter> result = new ArrayList<>();
        result.add(curveNumber);
        result.add(initialAbstraction);
        result.add(percentImpervious);
        return result;
    }

    @Override
    public synchronized void copyFrom(LossRateMethod source) {
        if (source instanceof ScsMethod scs && source != this) {
            assignParameterValue(curveNumber, scs.curveNumber.getValue().getHecDouble());
            assignParameterValue(initialAbstraction, scs.initialAbstraction.getValue().getHecDouble());
            super.copyFrom(source);
        }
    }

    @Override
    public boolean applyRecords(List<ParameterLine> records) {
        readParameterRecords(records, getParameters());
        return false;
    }

    @Override
    public synchronized int writeParameters(PrintWriter out) {
        curveNumber.printTo(out);
        if (initialAbstraction.getValue().isDefined()) {
            initialAbstraction.printTo(out);
        }
        return super.writeParameters(out);
    }

    @Override
    public int validate() {
        int errors = super.validate();
        ParameterValue cn = curveNumber.getValue();
        if (!cn.isDefined() || cn.getStatus() != 0) {
            reportMessage(40501, new Object[] { getName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        }
        return errors;
    }

    /**
     * Reads the curve number and the initial abstraction into the compute values.
     */
    @Override
    public void updateDerivedValues() {
        double cn = valueOf(curveNumber);
        retention = 25400.0 / cn - 254.0;
        double ia = valueOf(initialAbstraction);
        abstraction = Double.isNaN(ia) ? 0.2 * retention : ia;
        cumulativePrecip = 0.0;
        cumulativeExcess = 0.0;
    }

    @Override
    protected double computePerviousExcess(TimeStep step, double precip, double hours) {
        cumulativePrecip += precip;
        double total = 0.0;
        if (cumulativePrecip > abstraction) {
            double p = cumulativePrecip - abstraction;
            total = p * p / (p + retention);
        }
        double stepExcess = total - cumulativeExcess;
        cumulativeExcess = total;
        return stepExcess;
    }

    @Override
    public int writeSummary(PrintWriter out) {
        int status = super.writeSummary(out);
        out.println("    Cumulative Precipitation: " + cumulativePrecip);
        return status;
    }

    /**
     * @param name a parameter's name
     * @param precision the precision of the parameter
     * @return a new parameter of the method
     */
    public static Parameter<?> findParameter(String name, int precision) {
        return findParameter(List.of(CURVE_NUMBER_TEMPLATE, INITIAL_ABSTRACTION_TEMPLATE,
                imperviousTemplate(LossMethod.SCS_LOSS)), name, precision);
    }
}
