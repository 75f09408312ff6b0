package hms.model.basin.baseflow;

import hec.heclib.util.HecDouble;

import hms.UnitDimension;
import hms.ParameterValue;
import hms.TriState;
import hms.model.ModelOption;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.UncertaintyParameter;
import hms.model.basin.Subbasin;

import java.util.List;

/**
 * The nonlinear Boussinesq baseflow. Like the recession method the baseflow rides under the
 * direct runoff and, once the total flow falls below a threshold, the total follows the recession
 * curve. Here the curve is the long-time solution of the Boussinesq equation for an unconfined
 * aquifer draining to a channel, Q(t) = Q0 / (1 + a t)^2. Because a grows with the square root of
 * Q0, one step of it from any flow q is q / (1 + c sqrt(q) dt)^2, where
 * c = 1.115 K / (f L^2) * sqrt(L / (0.862 K B)) follows from the conductivity K, the drainable
 * porosity f, the characteristic subsurface flow length L and the channel length B, taken as the
 * subbasin area over 2 L since the aquifer drains from both banks.
 */
public class NonlinearBoussinesqBaseflow extends ParameterBaseflow {

    private static final UncertaintyParameter initialBaseflowSpec = new UncertaintyParameter(
        BaseflowParameter.BOUSSINESQ_INITIAL_BASEFLOW,
        new ParameterValue(0.0, 100000.0, 4, UnitDimension.VOLUME_SMALL, "M3/S", "CFS"));

    private static final UncertaintyParameter initialFlowRatioSpec = new UncertaintyParameter(
        BaseflowParameter.BOUSSINESQ_INITIAL_FLOW_RATIO,
        new ParameterValue(0.0, 500.0, 4, UnitDimension.VOLUME_PER_AREA, "M3/S /KM2", "CFS/MI2"));

    private static final UncertaintyParameter thresholdFlowSpec = new UncertaintyParameter(
        BaseflowParameter.BOUSSINESQ_THRESHOLD_FLOW,
        new ParameterValue(0.0, 100000.0, 4, UnitDimension.VOLUME_SMALL, "M3/S", "CFS"));

    private static final UncertaintyParameter thresholdRatioSpec = new UncertaintyParameter(
        BaseflowParameter.BOUSSINESQ_THRESHOLD_RATIO,
        new ParameterValue(0.0, 1.0, 4, UnitDimension.NON_DIMENSIONAL, "", ""));

    private static final UncertaintyParameter flowLengthSpec = new UncertaintyParameter(
        BaseflowParameter.BOUSSINESQ_FLOW_LENGTH,
        new ParameterValue(0.1, 100000.0, 4, UnitDimension.LENGTH_MEDIUM, "M", "FT"));

    private static final UncertaintyParameter conductivitySpec = new UncertaintyParameter(
        BaseflowParameter.BOUSSINESQ_CONDUCTIVITY,
        new ParameterValue(0.0001, 10000.0, 4, UnitDimension.LENGTH_SHORT, "MM/HR", "IN/HR"));

    private static final UncertaintyParameter porositySpec = new UncertaintyParameter(
        BaseflowParameter.BOUSSINESQ_POROSITY,
        new ParameterValue(0.0001, 1.0, 4, UnitDimension.NON_DIMENSIONAL, "", ""));

    /** The templates, in the order createParameter searches them. */
    private static final List<UncertaintyParameter> specs = List.of(initialBaseflowSpec,
        initialFlowRatioSpec, thresholdFlowSpec, thresholdRatioSpec, flowLengthSpec,
        conductivitySpec, porositySpec);

    /** YES when the threshold is a ratio to the peak flow, NO when it is a flow. */
    private TriState peakMode = TriState.YES;

    /** The peak of the total flow in the current event. */
    private double peakFlow;

    /** The total flow at the end of the last step. */
    private double totalFlow;

    /**
     * @param subbasin the subbasin the baseflow belongs to
     */
    public NonlinearBoussinesqBaseflow(Subbasin subbasin) {
        super(subbasin, specs);
    }

    @Override
    public BaseflowMethod getComponentType() {
        return BaseflowMethod.NL_BOUSSINESQ;
    }

    @Override
    protected ModelOption initialFlowKey() {
        return BaseflowParameter.BOUSSINESQ_INITIAL_BASEFLOW;
    }

    @Override
    protected ModelOption initialRatioKey() {
        return BaseflowParameter.BOUSSINESQ_INITIAL_FLOW_RATIO;
    }

    @Override
    public int setParameterValue(ModelOption key, HecDouble value) {
        // As with the initial values, the threshold set last chooses the threshold's mode.
        if (key == BaseflowParameter.BOUSSINESQ_THRESHOLD_FLOW) {
            peakMode = TriState.NO;
        } else if (key == BaseflowParameter.BOUSSINESQ_THRESHOLD_RATIO) {
            peakMode = TriState.YES;
        }
        return super.setParameterValue(key, value);
    }

    /**
     * Copies the method's parameters and which threshold is used, which the parameters leave out.
     */
    @Override
    public synchronized void copyStateFrom(Baseflow source) {
        super.copyStateFrom(source);
        if (source instanceof NonlinearBoussinesqBaseflow other) {
            peakMode = other.peakMode;
        }
    }

    @Override
    protected List<UncertaintyParameter> activeParameters() {
        List<UncertaintyParameter> list = super.activeParameters();
        ModelOption unused = peakMode.matches(TriState.YES)
            ? BaseflowParameter.BOUSSINESQ_THRESHOLD_FLOW : BaseflowParameter.BOUSSINESQ_THRESHOLD_RATIO;
        list.removeIf(p -> p.getOption() == unused);
        return list;
    }

    @Override
    public void updateBaseflow(boolean usePreviousRun) {
        super.updateBaseflow(usePreviousRun);
        // The first event's peak is the starting flow.
        peakFlow = baseflow;
        totalFlow = baseflow;
    }

    /**
     * @param value a parameter's value
     * @return the value in SI units
     */
    private static double si(ParameterValue value) {
        return value.getSiValue().value();
    }

    /**
     * Recedes a flow by one step of the Boussinesq curve.
     *
     * @param flow the flow at the start of the step, m3/s
     * @param seconds the step's length
     * @return the flow at the end of the step
     */
    double recede(double flow, double seconds) {
        double length = si(find(BaseflowParameter.BOUSSINESQ_FLOW_LENGTH).getValue());
        // mm/hr to m/s
        double conductivity = si(find(BaseflowParameter.BOUSSINESQ_CONDUCTIVITY).getValue()) / 1000.0 / 3600.0;
        double porosity = si(find(BaseflowParameter.BOUSSINESQ_POROSITY).getValue());
        double channel = getSubbasin().getArea().getMetricArea().value() * 1.0e6 / (2.0 * length);
        double c = 1.115 * conductivity / (porosity * length * length)
            * Math.sqrt(length / (0.862 * conductivity * channel));
        double d = 1.0 + c * Math.sqrt(Math.max(flow, 0.0)) * seconds;
        return flow / (d * d);
    }

    @Override
    public void routeBaseflow(TimeStep timeStep) {
        double seconds = timeStep.getIntervalMinutes() * 60.0;
        double inflow = getInflowSeries().getEndValue(timeStep);
        double next = recede(baseflow, seconds);
        double total = next + inflow;

        double threshold;
        if (peakMode.matches(TriState.YES)) {
            // A new event starts when the direct runoff stops, so the peak follows each event.
            if (inflow <= 0.0) {
                peakFlow = 0.0;
            }
            peakFlow = Math.max(peakFlow, total);
            threshold = valueOf(BaseflowParameter.BOUSSINESQ_THRESHOLD_RATIO) * peakFlow;
        } else {
            threshold = valueOf(BaseflowParameter.BOUSSINESQ_THRESHOLD_FLOW);
        }

        // Below the threshold the total recedes along the curve from the last total, and the
        // baseflow takes up the difference so that baseflow plus runoff stays the total.
        if (total < threshold) {
            double floor = recede(totalFlow, seconds);
            if (total < floor) {
                total = floor;
                next = floor - inflow;
            }
        }

        baseflow = next;
        totalFlow = total;
        getFlowSeries().setEndValue(timeStep, baseflow);
        getStorageSeries().setEndValue(timeStep, total);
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
        throw new IllegalArgumentException(name + " is not a valid Nonlinear Boussinesq parameter");
    }
}
