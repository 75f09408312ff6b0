/*
 * Computes channel loss for a reach with a deficit and constant-rate scheme driven by three
 * parameters: initial deficit, maximum deficit and percolation rate. Values arrive through the
 * text setters, parsed input lines or checkValue, and they all go through the base class assign
 * methods. notifyAssigned then commits each value and tells DeficitConstantChannelLossListener
 * instances which parameter changed. Before computing, setTimeStep builds one
 * DeficitConstantCalculator per time index from the current values. beginRun and endRun save and
 * restore one index's calculator state, and the compute methods advance that calculator and turn
 * its cumulative infiltration back into a loss rate. validate posts an error for each missing or
 * flagged value and for an initial deficit that conflicts with the maximum.
 */
package hms.model.basin.channelloss;

import hec.heclib.util.HecDouble;

import hms.UnitDimension;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.UncertaintyParameter;
import hms.model.basin.ReachElement;
import hms.model.basin.loss.DeficitConstantCalculator;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class DeficitConstantChannelLoss extends ChannelLoss
{

    /**
     * Shared templates, with depths labelled MM or IN and the rate MM/HR or IN/HR. Each instance
     * builds its own parameters from these, and createParameter looks keys up against them.
     */
    private static final UncertaintyParameter defaultInitialDeficit = new UncertaintyParameter(DeficitConstantParameter.INITIAL_DEFICIT, new ParameterValue(0.0, 1000.0, 4, UnitDimension.LENGTH_SHORT, "MM", "IN"));
    private static final UncertaintyParameter defaultMaximumDeficit = new UncertaintyParameter(DeficitConstantParameter.MAXIMUM_DEFICIT, new ParameterValue(0.0, 1000.0, 4, UnitDimension.LENGTH_SHORT, "MM", "IN"));
    private static final UncertaintyParameter defaultPercolationRate = new UncertaintyParameter(DeficitConstantParameter.PERCOLATION_RATE, new ParameterValue(0.0, 300.0, 4, UnitDimension.LENGTH_SHORT, "MM/HR", "IN/HR"));

    /**
     * Per-instance parameters; the getters, list methods, validate and setTimeStep all read these
     * three fields.
     */
    private final UncertaintyParameter percolationRate;
    private final UncertaintyParameter initialDeficit;
    private final UncertaintyParameter maximumDeficit;

    /**
     * Holds the static templates only, never an instance's current values, and is searched by
     * createParameter.
     */
    private static final List<Parameter<?>> parameters = List.of(defaultInitialDeficit, defaultMaximumDeficit, defaultPercolationRate);

    /**
     * One calculator per time index, filled by setTimeStep. It is null until then, so beginRun,
     * endRun and both indexed compute methods need setTimeStep to have run first.
     */
    private DeficitConstantCalculator[] cells;

    /**
     * Builds each parameter from its template and gives it the reach's decimal count as precision.
     */
    public DeficitConstantChannelLoss(ReachElement basin)
    {
        super(basin);
        int precision = basin.getDecimals();
        initialDeficit = new UncertaintyParameter(defaultInitialDeficit);
        initialDeficit.setPrecision(precision);
        maximumDeficit = new UncertaintyParameter(defaultMaximumDeficit);
        maximumDeficit.setPrecision(precision);
        percolationRate = new UncertaintyParameter(defaultPercolationRate);
        percolationRate.setPrecision(precision);
    }

    /**
     * Takes new parameters built from the source's three for another reach. The calculator array
     * is not carried over, so setTimeStep must run again before computing.
     */
    public DeficitConstantChannelLoss(DeficitConstantChannelLoss source, ReachElement basin)
    {
        super(source, basin);
       initialDeficit = new UncertaintyParameter(source.getInitialDeficitParameter());
       maximumDeficit = new UncertaintyParameter(source.getMaximumDeficitParameter());
       percolationRate = new UncertaintyParameter(source.getPercolationRateParameter());
    }

    @Override
    public ChannelLossType getLossMethod()
    {
        return ChannelLossType.DEFICIT_CONSTANT;
    }

    private UncertaintyParameter getInitialDeficitParameter()
    {
        return initialDeficit;
    }

    /**
     * Returns a new ParameterValue built from the stored value, not the field object itself.
     */
    public ParameterValue getInitialDeficit()
    {
        return new ParameterValue(initialDeficit.getValue());
    }

    /**
     * Returns whatever assignText reports for the given text.
     */
    public int setInitialDeficit(String textValue)
    {
        return assignText(getInitialDeficitParameter(), textValue);
    }

    /**
     * Numeric setter used by copyParameters, applyInputs and checkValue.
     */
    void setInitialDeficit(HecDouble value)
    {
        assignValue(getInitialDeficitParameter(), value);
    }

    private UncertaintyParameter getMaximumDeficitParameter()
    {
        return maximumDeficit;
    }

    public ParameterValue getMaximumDeficit()
    {
        return new ParameterValue(getMaximumDeficitParameter().getValue());
    }

    public int setMaximumDeficit(String textValue)
    {
        return assignText(getMaximumDeficitParameter(), textValue);
    }

    void setMaximumDeficit(HecDouble value)
    {
        assignValue(getMaximumDeficitParameter(), value);
    }

    private UncertaintyParameter getPercolationRateParameter()
    {
        return percolationRate;
    }

    public ParameterValue getPercolationRate()
    {
        return new ParameterValue(percolationRate.getValue());
    }

    public int setPercolationRate(String textValue)
    {
        return assignText(getPercolationRateParameter(), textValue);
    }

    void setPercolationRate(HecDouble value)
    {
        assignValue(getPercolationRateParameter(), value);
    }

    /**
     * Commits the value first and then notifies listeners. The cast below requires a parameter
     * whose type is a DeficitConstantParameter.
     */
    @Override
    protected void notifyAssigned(Parameter<?> parameter)
    {
        super.commitValue(parameter);

        List<Object> clones;
        // Copies the listener list under the lock, so callbacks run without holding it and a
        // callback that adds or removes listeners does not disturb this loop.
        synchronized (this.listeners) {
            clones = new ArrayList<>(this.listeners);
        }

        // All matching listeners share one ParameterValue built here. UNDEFINED matches no case,
        // so it triggers no callback.
        ParameterValue value = new ParameterValue((ParameterValue)parameter.getValue());
        DeficitConstantParameter parameterType = (DeficitConstantParameter) parameter.getType();
        clones.stream()
              .filter(DeficitConstantChannelLossListener.class::isInstance)
              .map(DeficitConstantChannelLossListener.class::cast)
              .forEach(l -> {
                  switch (parameterType) {
                      case INITIAL_DEFICIT:
                          l.onInitialDeficitChanged(value);
                          break;
                      case MAXIMUM_DEFICIT:
                          l.onMaximumDeficitChanged(value);
                          break;
                      case PERCOLATION_RATE:
                          l.onPercolationRateChanged(value);
                          break;
                  }
              });
    }

    /**
     * Each parameter adds one error when its value is not valid, or a different one when the value
     * is valid but has a nonzero status. The maximum deficit can add a second error for a conflict
     * with the initial deficit, so the returned count runs from 0 to 4.
     */
    @Override
    public int validate()
    {
        int errorCount = 0;
        ReachElement bsn = this.getBasin();
        Object[] args = {bsn.getName()};

        // initial deficit
        ParameterValue value = this.getInitialDeficitParameter().getValue();
        if (value.isValid()) {
            if (value.getStatus() != 0) {
                bsn.postMessage(50151, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errorCount;
            }
        }
        else {
            bsn.postMessage(50150, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        }

        // maximum deficit
        ParameterValue maxDeficit = this.getMaximumDeficitParameter().getValue();
        if (maxDeficit.isValid()) {
            if (maxDeficit.getStatus() != 0) {
                bsn.postMessage(50153, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errorCount;
            }
            // Make sure initial deficit and maximum deficit agree
            int precision = Math.max(value.toHecDouble().precision(), maxDeficit.toHecDouble().precision());
            if (value.isValid() && value.conflictsWith(maxDeficit, precision)) {
                bsn.postMessage(50156, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errorCount;
            }
        }
        else {
            bsn.postMessage(50152, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        }

        // Percolation Rate
        value = this.getPercolationRateParameter().getValue();
        if (value.isValid()) {
            if (value.getStatus() != 0) {
                bsn.postMessage(50155, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errorCount;
            }
        }
        else {
            bsn.postMessage(50154, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        }

        // Final status
        if (errorCount == 0) {
            bsn.reportMessage(50157, new Object[0], ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }
        return errorCount;
    }

    /**
     * A source of any other loss type is ignored. Otherwise each value goes through the numeric
     * setter, and so through assignValue like any other edit.
     */
    @Override
    public void copyParameters(ChannelLoss source)
    {
        if (source instanceof DeficitConstantChannelLoss) {
            DeficitConstantChannelLoss src = (DeficitConstantChannelLoss) source;
            setInitialDeficit(src.getInitialDeficit().toHecDouble());
            setMaximumDeficit(src.getMaximumDeficit().toHecDouble());
            setPercolationRate(src.getPercolationRate().toHecDouble());
        }
    }

    /**
     * Applies the new precision to all three parameters.
     */
    @Override
    public void setDecimals(int decimals)
    {
        initialDeficit.setPrecision(decimals);
        maximumDeficit.setPrecision(decimals);
        percolationRate.setPrecision(decimals);
    }

    /**
     * Skips lines already marked done. A recognized key is parsed into its parameter and marked
     * done. fromName returns UNDEFINED for any other key, so that line falls to default and stays
     * unmarked for other readers.
     */
    @Override
    public void applyInputs(List<ParameterLine> lines)
    {
        for (ParameterLine parameterLine : lines) {
            if (parameterLine.done) {
                continue;
            }

            String name = parameterLine.key;
            DeficitConstantParameter type = DeficitConstantParameter.fromName(name);
            switch(type) {
                case INITIAL_DEFICIT:
                    setInitialDeficit(UncertaintyParameter.parseHecDouble(parameterLine.value));
                    parameterLine.done = true;
                    break;

                case MAXIMUM_DEFICIT:
                    setMaximumDeficit(UncertaintyParameter.parseHecDouble(parameterLine.value));
                    parameterLine.done = true;
                    break;

                case PERCOLATION_RATE:
                    setPercolationRate(UncertaintyParameter.parseHecDouble(parameterLine.value));
                    parameterLine.done = true;
                    break;

                default:
                    break;
            }

            // Also consumes the terminator key. A key repeated later in the list overwrites the
            // earlier value, because each line is applied in turn.
            if (!parameterLine.done && parameterLine.key.equalsIgnoreCase("EndChannelLoss")) {
                parameterLine.done = true;
            }
        }
    }

    /**
     * Writes the base summary, then the initial deficit, the maximum deficit and the percolation
     * rate, then the closing line.
     */
    @Override
    public synchronized void printSummary(PrintWriter writer)
    {
        super.printSummary(writer);
        getInitialDeficitParameter().printTo(writer);
        getMaximumDeficitParameter().printTo(writer);
        getPercolationRateParameter().printTo(writer);
        writer.println("     End Channel Loss:");
    }

    /**
     * Rebuilds every calculator from the parameter values at this moment, so a later parameter
     * change reaches the computation only after another call here. An nSteps of zero gives an
     * empty array.
     */
    @Override
    public void setTimeStep(int nSteps)
    {
        super.setTimeStep(nSteps);

        cells = new DeficitConstantCalculator[nSteps];
        for (int i = 0; i < cells.length; ++i) {
            cells[i] = DeficitConstantCalculator.newBuilder()
                                                .withMaximumDeficit(getMaximumDeficit().toDoubleContainer().value())
                                                .withInitialDeficit(getInitialDeficit().toDoubleContainer().value())
                                                .withPercolationRate(getPercolationRate().toDoubleContainer().value())
                                                .build();
        }
    }

    /**
     * Saves the state of this time index's calculator so endRun can put it back.
     */
    @Override
    public void beginRun(int timeIndex)
    {
        cells[timeIndex].saveState();
    }

    @Override
    public void endRun(int timeIndex)
    {
        cells[timeIndex].restoreState();
    }

    /**
     * Only the indexed forms, computeLossForPeriod and computeLossForSegment, are supported.
     */
    @Override
    public double computeLoss(double excessRate)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Converts the reach excess rate into a supply for this time index's calculator, steps the
     * calculator by dtHours, and converts the resulting cumulative loss back into a rate.
     */
    @Override
    public double computeLossForPeriod(int timeIndex, double deltaTime, double excessRate)
    {
        /*
        Should the following be parameter?
        */
        final double S_PER_H = 1.0 * 3600.0;
        final double MM_PER_M = 1000.0;

        // Example: deltaTime 900 s gives dtHours 0.25. With excessRate 0.002 and the wetted area
        // function returning 0.5, actualEE is 500 and supply is 0.002 * 900 / 500 * 1000 = 3.6. A cumulative loss of
        // 3.6 maps back to 500 * 3.6 / 1000 / 900 = 0.002.
        double dtHours = deltaTime / S_PER_H;
        // Zero or negative excess takes the dry path below.
        if (excessRate > 0) {
            double actualEE = basin.getExcessFunction().compute(excessRate) * MM_PER_M;
            double actualSupplyRate = excessRate * deltaTime / actualEE * MM_PER_M;
            DeficitConstantCalculator cell = cells[timeIndex];
            cell.infiltrate(dtHours, actualSupplyRate);
            double cumulativeLoss = cell.getInfiltration();
            cell.setInfiltration(cumulativeLoss);
            // The cap keeps the loss at or below the supply. With actualEE 500 and deltaTime 900,
            // a cumulative loss of 5 maps to 500 * 5 / 1000 / 900 ≈ 0.0028, which is cut to an
            // excessRate of 0.002.
            return Math.min(actualEE * cumulativeLoss / MM_PER_M / deltaTime, excessRate);
        }
        // No excess: advance the calculator with zero supply
        double lowEE = 0.0;
        DeficitConstantCalculator cell = cells[timeIndex];
        cell.infiltrate(dtHours, lowEE);
        cell.setInfiltration(cell.getInfiltration());
        // The dry path returns 0 whatever state the calculator is in.
        return 0.0;
    }

    @Override
    public double computeAverageLoss(double startExcess, double endExcess)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Uses the same conversion as computeLossForPeriod but averages the two ends. For example,
     * start 0.001 and end 0.003 give 0.002, and excess function values 0.4 and 0.6 give avgEE 500.
     * With deltaTime 900, the supply is 0.002 / 500 * 1000 * 900 = 3.6.
     */
    @Override
    public double computeLossForSegment(int timeIndex, double deltaTime, double startExcess, double endExcess)
    {
        /*
        Should the following be parameters?
        */
        final double S_PER_H = 1.0 * 3600.0;
        final double MM_PER_M = 1000.0;

        double dtHours = deltaTime / S_PER_H;
        double avgExcessRate = 0.5 * (startExcess + endExcess);
        // The branch tests the average, so start 0.002 and end -0.002 average to 0 and are treated
        // as dry.
        if (avgExcessRate > 0) {
            double avgEE = 0.5 * (basin.getExcessFunction().compute(startExcess) + basin.getExcessFunction().compute(endExcess)) * MM_PER_M;
            double actualSupplyRate = avgExcessRate / avgEE * MM_PER_M * deltaTime;
            DeficitConstantCalculator cell = cells[timeIndex];
            cell.infiltrate(dtHours, actualSupplyRate);
            double cumulativeLoss = cell.getInfiltration();
            cell.setInfiltration(cumulativeLoss);
            // The loss is capped at the average rate, not at either end value.
            return Math.min(avgEE * cumulativeLoss / MM_PER_M / deltaTime, avgExcessRate);
        }
        // No excess: advance the calculator with zero supply
        double lowEE = 0.0;
        DeficitConstantCalculator cell = cells[timeIndex];
        cell.infiltrate(dtHours, lowEE);
        cell.setInfiltration(cell.getInfiltration());
        return 0.0;
    }

    /**
     * For a DeficitConstantParameter, the value is assigned through the matching setter and one is
     * added to the base count. Other parameter types get only the base count, and UNDEFINED
     * throws.
     */
    @Override
    public int checkValue(Parameter<?> parameter, HecDouble value)
    {
        int checks = super.checkValue(parameter, value);
        if (parameter.getType() instanceof DeficitConstantParameter) {
            DeficitConstantParameter type = (DeficitConstantParameter)parameter.getType();
            switch (type) {
                case INITIAL_DEFICIT:
                    this.setInitialDeficit(value);
                    ++ checks;
                    break;
                case MAXIMUM_DEFICIT:
                    this.setMaximumDeficit(value);
                    ++ checks;
                    break;
                case PERCOLATION_RATE:
                    this.setPercolationRate(value);
                    ++ checks;
                    break;
                default:
                    throw new IllegalArgumentException("parameter type = " + type);
            }

        }
        return checks;
    }

    /**
     * Returns a blank ParameterValue for parameters of other types, and throws for UNDEFINED.
     */
    @Override
    public ParameterValue getParameterValue(Parameter<?> parameter)
    {
        ParameterValue value = new ParameterValue();
        if (parameter.getType() instanceof DeficitConstantParameter) {
            DeficitConstantParameter type = (DeficitConstantParameter) parameter.getType();
            switch (type) {
                case INITIAL_DEFICIT:
                    value = getInitialDeficit();
                    break;
                case MAXIMUM_DEFICIT:
                    value = getMaximumDeficit();
                    break;
                case PERCOLATION_RATE:
                    value = getPercolationRate();
                    break;
                default:
                    throw new IllegalArgumentException("parameter type = " + type);
            }
        }
        return value;
    }

    /**
     * Builds a new list holding this instance's own parameter objects, so any change made through
     * an element reaches this loss method.
     */
    @Override
    public List<UncertaintyParameter> getInputParameters()
    {
        List<UncertaintyParameter> list = new ArrayList<>();
        list.add(getInitialDeficitParameter());
        list.add(getMaximumDeficitParameter());
        list.add(getPercolationRateParameter());
        return list;
    }

    /**
     * Returns the same three parameters as the input list, in the same order.
     */
    @Override
    public List<UncertaintyParameter> getOutputParameters()
    {
        List<UncertaintyParameter> list = new ArrayList<>();
        list.add(getInitialDeficitParameter());
        list.add(getMaximumDeficitParameter());
        list.add(getPercolationRateParameter());
        return list;
    }

    /**
     * The base class entries come first, followed by the initial deficit, maximum deficit and
     * percolation rate.
     */
    @Override
    public List<Parameter<?>> getParameterTypes()
    {
        List<Parameter<?>> list = super.getParameterTypes();
        list.add(getInitialDeficitParameter());
        list.add(getMaximumDeficitParameter());
        list.add(getPercolationRateParameter());
        return list;
    }

    /**
     * Looks the name up among the templates, ignoring case, and returns a new parameter with the
     * given precision. A name that matches no template throws.
     */
    public static Parameter<?> createParameter(String key, int precision)
    {
        for(Parameter<?> p: parameters) {
            if (p.getName().equalsIgnoreCase(key)) {
                if (p instanceof UncertaintyParameter) {
                    return new UncertaintyParameter((UncertaintyParameter) p, precision);
                }
            }
        }
        throw new IllegalArgumentException(key + " is not a valid DeficitConstantChannelLoss parameter");
    }

}
