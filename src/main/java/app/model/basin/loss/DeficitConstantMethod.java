package app.model.basin.loss;

import hec.heclib.util.HecDouble;

import hms.UnitDimension;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.geo.map.MapIndex;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.UncertaintyParameter;
import hms.model.basin.BasinRate;
import hms.model.basin.Subbasin;
import hms.model.basin.loss.DeficitConstantCalculator;
import hms.model.basin.loss.LossParameter;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.forecast.SoilStateVariable;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * The deficit and constant loss method. The soil starts with the initial deficit, in millimetres
 * of water it can still take; precipitation fills the deficit first and then infiltrates at the
 * constant rate, and the soil drains at that rate, so the deficit grows back between storms up to
 * the maximum deficit. The computation is that of {@link DeficitConstantCalculator}.
 */
public class DeficitConstantMethod extends LossRateMethod implements AccountState {

    private static final UncertaintyParameter INITIAL_DEFICIT_TEMPLATE = new UncertaintyParameter(
            LossParameter.INITIAL_DEFICIT, new ParameterValue(0.0, 1000.0, 2, UnitDimension.LENGTH_SHORT, "MM", "IN"));

    private static final UncertaintyParameter MAXIMUM_DEFICIT_TEMPLATE = new UncertaintyParameter(
            LossParameter.MAXIMUM_DEFICIT, new ParameterValue(0.0, 1000.0, 2, UnitDimension.LENGTH_SHORT, "MM", "IN"));

    private static final UncertaintyParameter PERCOLATION_RATE_TEMPLATE = new UncertaintyParameter(
            LossParameter.PERCOLATION_RATE, new ParameterValue(0.0, 300.0, 2, UnitDimension.LENGTH_SHORT, "MM/HR", "IN/HR"));

    /** The one map index the gridded values of a lumped copy are sampled at. */
    private static final MapIndex MAP_INDEX = new MapIndex();

    private final UncertaintyParameter initialDeficit;
    private final UncertaintyParameter maximumDeficit;
    private final UncertaintyParameter percolationRate;

    /** The compute of the linear deficit and constant method, made by its updateState. */
    LinearDeficitConstantAlgorithm algorithm;
    /** The compute of the deficit and constant method. */
    private DeficitConstantCalculator calculator;

    private double initialDeficitScale = 1.0;
    private double maximumDeficitScale = 1.0;
    private double percolationRateScale = 1.0;
    private double constantRateScale = 1.0;
    private int deficitOption;
    private int rateOption;
    private int imperviousOption;
    private ManagedTimeSeries deficitPercolationSeries;
    /** The length of the step being computed, in hours. */
    private double stepHours;
    /** The water the soil could take in the last step, its deficit and drainage, in millimetres. */
    private double demand;
    /** The water the soil took in the last step, in millimetres. */
    private double stepInfiltration;
    /** The water the soil drained in the last step, in millimetres. */
    private double percolation;

    /**
     * @param subbasin the subbasin, or null for a template
     */
    public DeficitConstantMethod(Subbasin subbasin) {
        super(subbasin);
        initialDeficit = copyOf(INITIAL_DEFICIT_TEMPLATE, subbasin);
        maximumDeficit = copyOf(MAXIMUM_DEFICIT_TEMPLATE, subbasin);
        percolationRate = copyOf(PERCOLATION_RATE_TEMPLATE, subbasin);
    }

    /**
     * @param source the method to copy
     * @param subbasin the subbasin of the copy
     */
    public DeficitConstantMethod(DeficitConstantMethod source, Subbasin subbasin) {
        super(source, subbasin);
        initialDeficit = new UncertaintyParameter(source.initialDeficit);
        maximumDeficit = new UncertaintyParameter(source.maximumDeficit);
        percolationRate = new UncertaintyParameter(source.percolationRate);
        copyScales(source);
    }

    private void copyScales(DeficitConstantMethod source) {
        initialDeficitScale = source.initialDeficitScale;
        maximumDeficitScale = source.maximumDeficitScale;
        percolationRateScale = source.percolationRateScale;
        constantRateScale = source.constantRateScale;
    }

    @Override
    public LossMethod getLossMethod() {
        return LossMethod.DEFICIT_CONSTANT;
    }

    /** @return the map index the gridded values of a lumped copy are sampled at */
    public static MapIndex getMapIndex() {
        return MAP_INDEX;
    }

    // ------------------------------------------------------------------ parameters

    /** @return the percolation, or constant, rate parameter */
    public UncertaintyParameter getPercolationRate() { return percolationRate; }
    /** @return the initial deficit parameter */
    public UncertaintyParameter getInitialDeficit() { return initialDeficit; }
    /** @return the maximum deficit parameter */
    public UncertaintyParameter getMaximumDeficit() { return maximumDeficit; }
    /** @return a copy of the constant rate */
    public ParameterValue getConstantRate() { return new ParameterValue(percolationRate.getValue()); }
    /** @return a copy of the initial deficit with its range */
    public ParameterValue getInitialDeficitRange() { return new ParameterValue(initialDeficit.getValue()); }
    /** @return a copy of the maximum deficit with its range */
    public ParameterValue getMaximumDeficitRange() { return new ParameterValue(maximumDeficit.getValue()); }
    /** @return a copy of the percolation rate with its range */
    public ParameterValue getPercolationRateRange() { return new ParameterValue(percolationRate.getValue()); }

    /** @return the maximum deficit in millimetres, scale factor applied */
    public double getMaxDeficit() {
        return valueOf(getMaximumDeficit()) * maximumDeficitScale;
    }

    /** @return the deficit the compute has reached, in millimetres */
    public double getCurrentDeficit() {
        if (algorithm != null) {
            return algorithm.getDeficit();
        }
        return calculator != null ? calculator.getDeficit() : valueOf(getInitialDeficit()) * initialDeficitScale;
    }

    /** @return the water the soil holds, the maximum deficit less the current deficit */
    public double getStorageDepth() {
        return getMaxDeficit() - getCurrentDeficit();
    }

    /** @param value the initial deficit @return 0, or the status of the value */
    public int setInitialDeficit(HecDouble value) { return assignParameterValue(getInitialDeficit(), value); }
    /** @param value the maximum deficit @return 0, or the status of the value */
    public int setMaximumDeficit(HecDouble value) { return assignParameterValue(getMaximumDeficit(), value); }
    /** @param value the percolation rate @return 0, or the status of the value */
    public int setPercolationRate(HecDouble value) { return assignParameterValue(getPercolationRate(), value); }
    /** @param text the initial deficit @return 0, or -3 for text that is not a number */
    public int setInitialDeficit(String text) { return assignParameterString(getInitialDeficit(), text); }
    /** @param text the maximum deficit @return 0, or -3 for text that is not a number */
    public int setMaximumDeficit(String text) { return assignParameterString(getMaximumDeficit(), text); }
    /** @param text the percolation rate @return 0, or -3 for text that is not a number */
    public int setPercolationRate(String text) { return assignParameterString(getPercolationRate(), text); }
    /** @param text the constant rate @return 0, or -3 for text that is not a number */
    public int setConstantRate(String text) { return setPercolationRate(text); }
    /** @param value the initial deficit sampled for a cell */
    public void setInitialDeficit(double value) { getInitialDeficit().setHecDouble(new HecDouble(value, -1)); }
    /** @param value the maximum deficit sampled for a cell */
    public void setMaximumDeficit(double value) { getMaximumDeficit().setHecDouble(new HecDouble(value, -1)); }
    /** @param value the constant rate sampled for a cell */
    public void setConstantRate(double value) { getPercolationRate().setHecDouble(new HecDouble(value, -1)); }

    /** @param value the scale of the initial deficit */
    public void setInitialDeficitScaleFactor(double value) { initialDeficitScale = value; markChanged(); }
    /** @param value the scale of the maximum deficit */
    public void setMaximumDeficitScaleFactor(double value) { maximumDeficitScale = value; markChanged(); }
    /** @param value the scale of the percolation rate */
    public void setPercolationRateScaleFactor(double value) { percolationRateScale = value; markChanged(); }
    /** @param value the scale of the initial deficit of a gridded copy */
    public void setInitialDeficitScale(double value) { setInitialDeficitScaleFactor(value); }
    /** @param value the scale of the maximum deficit of a gridded copy */
    public void setMaximumDeficitScale(double value) { setMaximumDeficitScaleFactor(value); }
    /** @param value the scale of the constant rate of a gridded copy */
    public void setConstantRateScale(double value) { constantRateScale = value; markChanged(); }
    /** @param option how the deficit of a gridded copy was given */
    public void setDeficitOption(int option) { deficitOption = option; }
    /** @param option how the rate of a gridded copy was given */
    public void setRateOption(int option) { rateOption = option; }
    /** @param option how the impervious area of a gridded copy was given */
    public void setImperviousOption(int option) { imperviousOption = option; }

    /** @return the factor to millimetres of the depths as entered */
    public double getDepthConversionFactor() {
        return context != null && context.getUnitSystem() == 1 ? 25.4 : 1.0;
    }

    /** @return the factor to millimetres per hour of the rates as entered */
    public double getRateConversionFactor() {
        return getDepthConversionFactor();
    }

    /**
     * Sets the deficit the compute has reached to a forecast's adjusted soil state, so the steps
     * after the adjustment start from it; before any compute, the initial deficit.
     *
     * @param state the state variable
     * @param value its value, in the depth units of the subbasin
     */
    public void setParameters(SoilStateVariable state, ParameterValue value) {
        double deficit = value.getHecDouble().value() * getDepthConversionFactor();
        if (algorithm != null) {
            algorithm.setDeficit(deficit);
        } else if (calculator != null) {
            calculator.setDeficit(deficit);
        } else {
            assignParameterValue(getInitialDeficit(), value.getHecDouble());
        }
    }

    @Override
    public List<UncertaintyParameter> getParameters() {
        List<UncertaintyParameter> result = new ArrayList<>();
        result.add(getInitialDeficit());
        result.add(getMaximumDeficit());
        result.add(getPercolationRate());
        result.add(percentImpervious);
        return result;
    }

    /**
     * @param parameter a parameter with stored state
     * @return the series its state is kept in
     */
    public SeriesDescriptor getStorageKey(Parameter<?> parameter) {
        if (parameter.getType() == LossParameter.INITIAL_DEFICIT) {
            return SeriesDescriptor.of(SeriesType.MOISTURE_DEFICIT);
        }
        throw new IllegalArgumentException("Unknown parameter: " + parameter);
    }

    /**
     * Copies another deficit and constant method, its scale factors with it.
     *
     * @param source the method to copy
     */
    public void copyFrom(DeficitConstantMethod source) {
        copyFrom((LossRateMethod) source);
    }

    @Override
    public synchronized void copyFrom(LossRateMethod source) {
        if (source instanceof DeficitConstantMethod model && source != this) {
            assignParameterValue(getInitialDeficit(), model.getInitialDeficit().getValue().getHecDouble());
            assignParameterValue(getMaximumDeficit(), model.getMaximumDeficit().getValue().getHecDouble());
            assignParameterValue(getPercolationRate(), model.getPercolationRate().getValue().getHecDouble());
            copyScales(model);
            super.copyFrom(source);
        }
    }

    @Override
    public boolean applyRecords(List<ParameterLine> records) {
        readParameterRecords(records, getParameters());
        return false;
    }

    /**
     * Writes the deficit records; the basin writer reaches this through writeParameters, the
     * deficit-constant loss rate calls it directly.
     */
    @Override
    public synchronized int writeOutput(PrintWriter out) {
        getInitialDeficit().printTo(out);
        getMaximumDeficit().printTo(out);
        getPercolationRate().printTo(out);
        return super.writeOutput(out);
    }

    @Override
    public int writeSummary(PrintWriter out) {
        int status = super.writeSummary(out);
        out.println("    Current Deficit: " + getCurrentDeficit());
        return status;
    }

    @Override
    public int validate() {
        int errors = super.validate();
        Object[] args = { getName() };
        for (UncertaintyParameter parameter : List.of(getInitialDeficit(), getMaximumDeficit(), getPercolationRate())) {
            ParameterValue value = parameter.getValue();
            if (!value.isDefined() || value.getStatus() != 0) {
                reportMessage(40430, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errors++;
            }
        }
        if (errors == 0 && valueOf(getInitialDeficit()) > valueOf(getMaximumDeficit())) {
            reportMessage(40431, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        }
        return errors;
    }

    /**
     * Tells the deficit and constant listeners which parameter changed.
     */
    @Override
    protected void onParameterChanged(Parameter<?> parameter) {
        super.onParameterChanged(parameter);
        if (!(parameter instanceof UncertaintyParameter changed) || !(parameter.getType() instanceof LossParameter type)) {
            return;
        }
        ParameterValue value = new ParameterValue(changed.getValue());
        List<Object> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (Object listener : copy) {
            if (listener instanceof DeficitConstantListener l) {
                switch (type) {
                    case INITIAL_DEFICIT -> l.onInitialDeficitChanged(value);
                    case MAXIMUM_DEFICIT -> l.onMaximumDeficitChanged(value);
                    case PERCOLATION_RATE -> l.onPercolationRateChanged(value);
                    case DEFICIT_IMPERVIOUS -> l.onPercentImperviousChanged(value);
                    default -> { }
                }
            }
        }
    }

    // ------------------------------------------------------------------ compute

    /**
     * Builds the calculator from the parameters, scale factors applied.
     */
    @Override
    void updateState() {
        calculator = DeficitConstantCalculator.newBuilder()
                .withMaximumDeficit(valueOf(getMaximumDeficit()) * maximumDeficitScale)
                .withInitialDeficit(valueOf(getInitialDeficit()) * initialDeficitScale)
                .withPercolationRate(valueOf(getPercolationRate()) * percolationRateScale * constantRateScale)
                .build();
    }

    @Override
    public void startCompute() {
        super.startCompute();
        if (algorithm != null) {
            algorithm.setDeficit(valueOf(getInitialDeficit()) * initialDeficitScale);
        }
    }

    /**
     * Infiltrates the precipitation of a step of the given length.
     *
     * @param time the end of the step
     * @param precip the precipitation, in millimetres
     * @param pet the potential evapotranspiration, in millimetres
     * @return 0
     */
    @Override
    public int advance(LocalDateTime time, double precip, double pet) {
        calculator.infiltrate(stepHours, precip);
        infiltrated = calculator.getInfiltration();
        return 0;
    }

    @Override
    protected double computePerviousExcess(TimeStep step, double precip, double hours) {
        stepHours = hours;
        if (algorithm != null) {
            algorithm.setTimeStep(hours);
        }
        double drainage = valueOf(getPercolationRate()) * percolationRateScale * constantRateScale * hours;
        demand = getCurrentDeficit() + drainage;
        advance(step.getEnd(), precip, 0.0);
        double infiltration = algorithm != null ? algorithm.getInfiltration() : infiltrated;
        percolation = Math.min(infiltration, drainage);
        // A cell's copy hands its percolation to the accumulator of the gridded method.
        if (!isComputeCopy()) {
            getDeficitPercolationSeries().setEndValue(step, percolation);
        }
        stepInfiltration = infiltration;
        return precip - infiltration;
    }

    /**
     * Adds the water the soil of a cell could take in the step, what it took and what it drained.
     */
    @Override
    protected void describeStep(BasinRate cellRate) {
        double pervious = 1.0 - getImperviousFraction();
        cellRate.set("Demand", demand * pervious)
                .set("Infiltration", stepInfiltration * pervious)
                .set("Percolation", percolation * pervious);
    }

    /** @return the series of the water the soil drains to the groundwater, in millimetres */
    public ManagedTimeSeries getDeficitPercolationSeries() {
        if (deficitPercolationSeries == null) {
            deficitPercolationSeries = depthSeries();
        }
        return deficitPercolationSeries;
    }

    @Override
    public ManagedTimeSeries getPercolationSeries() {
        return getDeficitPercolationSeries();
    }

    /**
     * @param name a parameter's name
     * @param precision the precision of the parameter
     * @return a new parameter of the method
     */
    public static Parameter<?> findParameter(String name, int precision) {
        return findParameter(List.of(INITIAL_DEFICIT_TEMPLATE, MAXIMUM_DEFICIT_TEMPLATE, PERCOLATION_RATE_TEMPLATE,
                imperviousTemplate(LossMethod.DEFICIT_CONSTANT)), name, precision);
    }
}
