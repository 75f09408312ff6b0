package hms.model.basin.baseflow;

import hms.UnitDimension;
import hms.ParameterValue;
import hms.model.UncertaintyParameter;

import java.util.List;

/**
 * One groundwater layer of the linear reservoir baseflow. The layer takes its fraction of the water
 * the loss method passes below the surface and routes it through a series of equal linear
 * reservoirs, each with storage S = k O for the routing coefficient k. The outflow of the last
 * reservoir is baseflow, or, for an interflow layer, goes back to the surface with the excess.
 */
public class BaseflowLayer {

    /**
     * The number of reservoirs of a layer, as the editor reads it.
     *
     * @param value the number of reservoirs
     */
    public record Steps(int value) {
        /**
         * @return the number of reservoirs
         */
        public int getValue() {
            return value;
        }
    }

    /** The layer's number, from 1. */
    private final int index;
    private boolean interflow;
    private final UncertaintyParameter initialFlow;
    private final UncertaintyParameter initialRate;
    private final UncertaintyParameter fraction;
    private final UncertaintyParameter coefficient;
    private final UncertaintyParameter steps;
    /** The scale factor on the fraction, set by an optimization. */
    private double fractionScale = 1.0;
    /** The outflow of each reservoir at the end of the last step. */
    private double[] outflows = new double[0];

    /**
     * @param index the layer's number, 1 to 3
     * @param precision the precision of the parameters
     */
    public BaseflowLayer(int index, int precision) {
        this.index = index;
        initialFlow = parameter("INITIAL_BASEFLOW", precision,
            new ParameterValue(0.0, 100000.0, 4, UnitDimension.VOLUME_SMALL, "M3/S", "CFS"));
        initialRate = parameter("INITIAL_FLOW_RATIO", precision,
            new ParameterValue(0.0, 500.0, 4, UnitDimension.VOLUME_PER_AREA, "M3/S /KM2", "CFS/MI2"));
        fraction = parameter("BASEFLOW_FRACTION", precision,
            new ParameterValue(0.0, 1.0, 4, UnitDimension.NON_DIMENSIONAL, "", ""));
        coefficient = parameter("ROUTE_COEFFICIENT", precision,
            new ParameterValue(0.009, 10000.0, 4, UnitDimension.NON_DIMENSIONAL, "HR", "HR"));
        steps = parameter("NUMBER_RESERVOIRS", 0,
            new ParameterValue(1.0, 100.0, 0, UnitDimension.NON_DIMENSIONAL, "", ""));
        steps.getValue().set(1.0);
    }

    /**
     * Makes the layer's parameter of a kind, keyed by this layer's number.
     */
    private UncertaintyParameter parameter(String kind, int precision, ParameterValue value) {
        return new UncertaintyParameter(LinearReservoirParameter.valueOf("GW" + index + "_" + kind), precision, value);
    }

    /** @return the layer's number, from 1 */
    public int getLayer() { return index; }
    /** @return true when the layer's outflow is interflow rather than baseflow */
    public boolean isInterflow() { return interflow; }
    /** @param state true to make the layer's outflow interflow */
    public void setInterflow(boolean state) { interflow = state; }
    /** @return the initial outflow as a flow */
    public ParameterValue getInitialFlow() { return initialFlow.getValue(); }
    /** @return the initial outflow per unit of subbasin area */
    public ParameterValue getInitialRate() { return initialRate.getValue(); }
    /** @return the fraction of the water below the surface that enters the layer */
    public ParameterValue getFraction() { return fraction.getValue(); }
    /** @return the routing coefficient, hours */
    public ParameterValue getCoefficient() { return coefficient.getValue(); }
    /** @return the number of reservoirs */
    public Steps getSteps() { return new Steps(Math.max(1, steps.getValue().intValue())); }
    /** @return the scale factor on the fraction */
    public double getFactor() { return fractionScale; }
    /** @param factor the scale factor on the fraction */
    public void setFactor(double factor) { fractionScale = factor; }

    /** @param text the initial outflow as a flow; @return 0, or non-zero when no number */
    public int setInitialFlow(String text) { return initialFlow.getValue().setFromString(text, 2); }
    /** @param text the initial outflow per unit area; @return 0, or non-zero when no number */
    public int setInitialRate(String text) { return initialRate.getValue().setFromString(text, 2); }
    /** @param text the fraction; @return 0, or non-zero when no number */
    public int setFraction(String text) { return fraction.getValue().setFromString(text, 2); }
    /** @param text the routing coefficient; @return 0, or non-zero when no number */
    public int setCoefficient(String text) { return coefficient.getValue().setFromString(text, 2); }
    /** @param text the number of reservoirs; @return 0, or non-zero when no number */
    public int setSteps(String text) { return steps.getValue().setFromString(text, 0); }

    /**
     * @param perArea true when the initial outflow is given per unit area
     * @return the layer's parameters in use
     */
    List<UncertaintyParameter> getParameters(boolean perArea) {
        return List.of(perArea ? initialRate : initialFlow, fraction, coefficient, steps);
    }

    /**
     * @return all of the layer's parameters
     */
    public List<UncertaintyParameter> getParameters() {
        return List.of(initialFlow, initialRate, fraction, coefficient, steps);
    }

    /**
     * @return the fraction with its scale factor applied; an undefined fraction is none
     */
    double scaledFraction() {
        ParameterValue f = fraction.getValue();
        return f.isDefined() ? f.value() * fractionScale : 0.0;
    }

    /**
     * Starts every reservoir at the same outflow.
     *
     * @param outflow the initial outflow
     */
    void start(double outflow) {
        outflows = new double[getSteps().getValue()];
        java.util.Arrays.fill(outflows, outflow);
    }

    /**
     * @return the outflow of the last reservoir at the end of the last step
     */
    double outflow() {
        return outflows.length == 0 ? 0.0 : outflows[outflows.length - 1];
    }

    /**
     * Routes one step's inflow through the reservoirs. With the inflow I held over the step, a
     * reservoir's outflow moves from O1 to O2 = O1 e^(-dt/k) + I (1 - e^(-dt/k)), and the next
     * reservoir takes its mean outflow over the step, I - (O2 - O1) k / dt, so no water is lost.
     *
     * @param inflow the inflow over the step
     * @param minutes the step's length
     * @return the outflow of the last reservoir at the end of the step
     */
    double route(double inflow, int minutes) {
        double k = Math.max(coefficient.getValue().value(), 1.0e-6) * 60.0;
        double decay = Math.exp(-minutes / k);
        double in = inflow;
        for (int i = 0; i < outflows.length; i++) {
            double start = outflows[i];
            double end = start * decay + in * (1.0 - decay);
            outflows[i] = end;
            in = in - (end - start) * k / minutes;
        }
        return outflow();
    }
}
