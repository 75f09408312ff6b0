package hms.model.basin.loss;

import app.model.basin.loss.AccountState;
import app.model.basin.loss.LossRateMethod;
import app.model.basin.loss.InitialConstantLoss;
import app.model.basin.loss.LossMethod;

import hms.UnitDimension;
import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.UncertaintyParameter;
import hms.model.basin.Subbasin;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The initial and constant loss method. The pervious share of the subbasin first takes the initial
 * loss, in millimetres, from the precipitation; after that it loses at the constant rate, in
 * millimetres per hour, as long as precipitation lasts.
 */
public class ConstantRateModel extends LossRateMethod implements AccountState {

    private static final UncertaintyParameter INITIAL_LOSS_TEMPLATE = new UncertaintyParameter(
            LossParameter.INITIAL_LOSS, new ParameterValue(0.0, 500.0, 2, UnitDimension.LENGTH_SHORT, "MM", "IN"));

    private static final UncertaintyParameter CONSTANT_RATE_TEMPLATE = new UncertaintyParameter(
            LossParameter.CONSTANT_RATE, new ParameterValue(0.0, 300.0, 2, UnitDimension.LENGTH_SHORT, "MM/HR", "IN/HR"));

    private final UncertaintyParameter initialLoss;
    private final UncertaintyParameter constantRate;

    /** The initial loss not yet taken, in millimetres. */
    private double remainingLoss;
    /** The constant rate of the compute, in millimetres per hour. */
    private double rate;

    /**
     * @param subbasin the subbasin, or null for a template
     */
    public ConstantRateModel(Subbasin subbasin) {
        super(subbasin);
        initialLoss = copyOf(INITIAL_LOSS_TEMPLATE, subbasin);
        constantRate = copyOf(CONSTANT_RATE_TEMPLATE, subbasin);
    }

    /**
     * @param source the method to copy
     * @param subbasin the subbasin of the copy
     */
    public ConstantRateModel(ConstantRateModel source, Subbasin subbasin) {
        super(source, subbasin);
        initialLoss = new UncertaintyParameter(source.initialLoss);
        constantRate = new UncertaintyParameter(source.constantRate);
    }

    @Override
    public LossMethod getLossMethod() {
        return LossMethod.INITIAL_CONSTANT;
    }

    /** @return a copy of the initial loss */
    public ParameterValue getInitialLoss() { return new ParameterValue(initialLoss.getValue()); }
    /** @return a copy of the constant rate */
    public ParameterValue getConstantRate() { return new ParameterValue(constantRate.getValue()); }
    /** @param text the initial loss as text @return 0, or -3 for text that is not a number */
    public int setInitialLoss(String text) { return assignParameterString(initialLoss, text); }
    /** @param text the constant rate as text @return 0, or -3 for text that is not a number */
    public int setConstantRate(String text) { return assignParameterString(constantRate, text); }

    @Override
    public List<UncertaintyParameter> getParameters() {
        List<UncertaintyParameter> result = new ArrayList<>();
        result.add(initialLoss);
        result.add(constantRate);
        result.add(percentImpervious);
        return result;
    }

    @Override
    public synchronized void copyFrom(LossRateMethod source) {
        if (source instanceof ConstantRateModel model && source != this) {
            assignParameterValue(initialLoss, model.initialLoss.getValue().getHecDouble());
            assignParameterValue(constantRate, model.constantRate.getValue().getHecDouble());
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
        initialLoss.printTo(out);
        constantRate.printTo(out);
        return super.writeParameters(out);
    }

    /**
     * Starts the compute; on a subbasin with cells each cell takes its own initial loss and
     * constant rate from its own precipitation.
     */
    @Override
    public void startCompute() {
        super.startCompute();
        if (!isComputeCopy() && !getCells().isEmpty()) {
            startCells(getCells(), InitialConstantLoss::new);
        }
    }

    @Override
    public void updateDerivedValues() {
        remainingLoss = Math.max(0.0, valueOf(initialLoss));
        rate = Math.max(0.0, valueOf(constantRate));
    }

    @Override
    protected double computePerviousExcess(TimeStep step, double precip, double hours) {
        double initial = Math.min(precip, remainingLoss);
        remainingLoss -= initial;
        double constant = Math.min(precip - initial, rate * hours);
        return precip - initial - constant;
    }

    /**
     * @param name a parameter's name
     * @param precision the precision of the parameter
     * @return a new parameter of the method
     */
    public static Parameter<?> findParameter(String name, int precision) {
        return findParameter(List.of(INITIAL_LOSS_TEMPLATE, CONSTANT_RATE_TEMPLATE,
                imperviousTemplate(LossMethod.INITIAL_CONSTANT)), name, precision);
    }
}
