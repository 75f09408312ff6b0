package hms.model.basin.baseflow;

import hms.UnitDimension;
import hms.ParameterValue;
import hms.model.ModelOption;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.UncertaintyParameter;
import hms.model.basin.Subbasin;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * The bounded recession baseflow. The baseflow starts at its initial value and decays
 * exponentially by the recession factor, a daily factor converted to the run's time step. Unlike
 * the recession method it is never reset by storm runoff, and it never falls below the baseflow
 * limit of the step's month where one is given.
 */
public class BoundedRecessionBaseflow extends ParameterBaseflow {

    private static final UncertaintyParameter initialBaseflowSpec = new UncertaintyParameter(
        BaseflowParameter.BOUNDED_INITIAL_BASEFLOW,
        new ParameterValue(0.0, 100000.0, 4, UnitDimension.VOLUME_SMALL, "M3/S", "CFS"));

    private static final UncertaintyParameter initialFlowRatioSpec = new UncertaintyParameter(
        BaseflowParameter.BOUNDED_INITIAL_FLOW_RATIO,
        new ParameterValue(0.0, 500.0, 4, UnitDimension.VOLUME_PER_AREA, "M3/S /KM2", "CFS/MI2"));

    private static final UncertaintyParameter recessionFactorSpec = new UncertaintyParameter(
        BaseflowParameter.BOUNDED_RECESSION_FACTOR,
        new ParameterValue(0.01, 1.0, 4, UnitDimension.NON_DIMENSIONAL, "", ""));

    /** The templates, in the order createParameter searches them. */
    private static final List<UncertaintyParameter> specs =
        List.of(initialBaseflowSpec, initialFlowRatioSpec, recessionFactorSpec);

    /** The lowest baseflow of each month, January first; an undefined month has no bound. */
    private final ParameterValue[] monthlyLimits = monthlyValues();

    /**
     * @param subbasin the subbasin the baseflow belongs to
     */
    public BoundedRecessionBaseflow(Subbasin subbasin) {
        super(subbasin, specs);
    }

    @Override
    public BaseflowMethod getComponentType() {
        return BaseflowMethod.BOUNDED_RECESSION;
    }

    @Override
    protected ModelOption initialFlowKey() {
        return BaseflowParameter.BOUNDED_INITIAL_BASEFLOW;
    }

    @Override
    protected ModelOption initialRatioKey() {
        return BaseflowParameter.BOUNDED_INITIAL_FLOW_RATIO;
    }

    /**
     * @param month the month, 0 for January
     * @return the lowest baseflow of the month; undefined when the month has no bound
     */
    public ParameterValue getMonthlyLimit(int month) {
        return monthlyLimits[month];
    }

    /**
     * @param month the month, 0 for January
     * @param value the lowest baseflow of the month, or empty text for no bound
     * @return 0 on success, non-zero when the text is no number
     */
    public int setMonthlyLimit(int month, String value) {
        int result = monthlyLimits[month].setFromString(value, 2);
        notifyChanged();
        return result;
    }

    @Override
    public void routeBaseflow(TimeStep timeStep) {
        double decay = Math.pow(valueOf(BaseflowParameter.BOUNDED_RECESSION_FACTOR),
            timeStep.getIntervalMinutes() / 1440.0);
        double next = baseflow * decay;
        // The bound holds the recession up; it never lowers the flow. For example, 10 decaying
        // by 0.9 to 9 under a bound of 9.5 gives 9.5.
        ParameterValue limit = monthlyLimits[timeStep.getDate().getMonthValue() - 1];
        if (limit.isDefined() && next < limit.getSiValue().value()) {
            next = limit.getSiValue().value();
        }
        baseflow = next;
        getFlowSeries().setEndValue(timeStep, baseflow);
    }

    @Override
    protected boolean applyRecord(ParameterLine line) {
        return readMonthly(line, "Limit", monthlyLimits);
    }

    /**
     * Copies the method's parameters and its monthly values, which the parameters leave out.
     */
    @Override
    public synchronized void copyStateFrom(Baseflow source) {
        super.copyStateFrom(source);
        if (source instanceof BoundedRecessionBaseflow other) {
            for (int i = 0; i < monthlyLimits.length; i++) {
                monthlyLimits[i].copyFrom(other.monthlyLimits[i]);
            }
        }
    }

    @Override
    public synchronized void writeState(PrintWriter out) {
        super.writeState(out);
        writeMonthly(out, "Limit", monthlyLimits);
    }

    /**
     * Creates a parameter of this method.
     *
     * @param name the parameter's internal name
     * @param precision the precision
     * @return the parameter
     */
    public static Parameter<?> createParameter(String name, int precision) {
        for (UncertaintyParameter spec : specs) {
            if (spec.getName().equalsIgnoreCase(name)) {
                return new UncertaintyParameter(spec, precision);
            }
        }
        throw new IllegalArgumentException(name + " is not a valid Bounded Recession parameter");
    }
}
