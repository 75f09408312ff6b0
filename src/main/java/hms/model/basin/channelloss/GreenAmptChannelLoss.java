/*
 * Computes channel loss for a reach with the Green and Ampt infiltration scheme, driven by
 * moisture deficit, wetting front suction and hydraulic conductivity. Values come in through the
 * text setters, parsed input lines or checkValue. notifyAssigned commits each change and calls the
 * matching GreenAmptChannelLossListener method. setTimeStep creates one GreenAmptCalculator per
 * time index, each using the suction capillarity option and starting in the pre-ponding state.
 * beginRun and endRun save and restore one index's state, and the compute methods step that
 * calculator and turn its cumulative infiltration into a loss rate capped by the excess supplied.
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
import app.model.basin.loss.CapillarityMethod;
import app.model.basin.loss.GreenAmptCalculator;
import app.model.basin.loss.PondingState;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class GreenAmptChannelLoss extends ChannelLoss
{

    /**
     * Templates: moisture deficit has no dimension, suction is labelled MM or IN, and conductivity
     * MM/HR or IN/HR. Both instances and createParameter start from these.
     */
    private static final UncertaintyParameter defaultMoistureDeficit = new UncertaintyParameter(GreenAmptParameter.MOISTURE_DEFICIT, new ParameterValue(0.0, 0.600, 4, UnitDimension.NON_DIMENSIONAL, "", ""));
    private static final UncertaintyParameter defaultWettingFrontSuction = new UncertaintyParameter(GreenAmptParameter.WETTING_FRONT_SUCTION, new ParameterValue(1.0, 4000.0, 4, UnitDimension.LENGTH_SHORT, "MM", "IN"));
    private static final UncertaintyParameter defaultHydraulicConductivity = new UncertaintyParameter(GreenAmptParameter.HYDRAULIC_CONDUCTIVITY, new ParameterValue(0.01, 250.0, 4, UnitDimension.LENGTH_SHORT, "MM/HR", "IN/HR"));

    /**
     * Per-instance parameters; the getters, list methods, validate and setTimeStep all read these
     * three fields.
     */
    private final UncertaintyParameter moistureDeficit;
    private final UncertaintyParameter wettingFrontSuction;
    private final UncertaintyParameter hydraulicConductivity;

    /**
     * Holds the static templates only and is searched by createParameter.
     */
    private static final List<Parameter<?>> parameters = List.of(defaultMoistureDeficit, defaultWettingFrontSuction, defaultHydraulicConductivity);

    /**
     * One calculator per time index. It is null until setTimeStep runs, so beginRun, endRun and
     * both indexed compute methods depend on that call.
     */
    private GreenAmptCalculator[] cells;

    /**
     * Builds each parameter from its template, then gives all three the reach's decimal count.
     */
    public GreenAmptChannelLoss(ReachElement basin)
    {
        super(basin);
        int precision = basin.getDecimals();
        moistureDeficit = new UncertaintyParameter(defaultMoistureDeficit);
        wettingFrontSuction = new UncertaintyParameter(defaultWettingFrontSuction);
        hydraulicConductivity = new UncertaintyParameter(defaultHydraulicConductivity);
        moistureDeficit.setPrecision(precision);
        wettingFrontSuction.setPrecision(precision);
        hydraulicConductivity.setPrecision(precision);
    }

    /**
     * Builds new parameters from the source's fields for another reach. The calculator array stays
     * unset until setTimeStep runs.
     */
    public GreenAmptChannelLoss(GreenAmptChannelLoss source, ReachElement basin)
    {
        super(source, basin);
        moistureDeficit = new UncertaintyParameter(source.moistureDeficit);
        wettingFrontSuction = new UncertaintyParameter(source.wettingFrontSuction);
        hydraulicConductivity = new UncertaintyParameter(source.hydraulicConductivity);
    }

    @Override
    public ChannelLossType getLossMethod()
    {
        return ChannelLossType.GREEN_AMPT;
    }

    private UncertaintyParameter getMoistureDeficitParameter()
    {
        return moistureDeficit;
    }

    /**
     * Returns a new ParameterValue built from the stored value, not the field object itself.
     */
    public ParameterValue getMoistureDeficit()
    {
        return new ParameterValue(getMoistureDeficitParameter().getValue());
    }

    /**
     * Returns whatever assignText reports for the given text.
     */
    public int setMoistureDeficit(String textValue)
    {
        return assignText(getMoistureDeficitParameter(), textValue);
    }


    /**
     * Numeric setter used by copyParameters, applyInputs and checkValue.
     */
    void setMoistureDeficit(HecDouble value)
    {
        assignValue(getMoistureDeficitParameter(), value);
    }

    private UncertaintyParameter getWettingFrontSuctionParameter()
    {
        return wettingFrontSuction;
    }

    public ParameterValue getWettingFrontSuction()
    {
        return new ParameterValue(getWettingFrontSuctionParameter().getValue());
    }


    public int setWettingFrontSuction(String textValue)
    {
        return assignText(getWettingFrontSuctionParameter(), textValue);
    }

    void setWettingFrontSuction(HecDouble value)
    {
        assignValue(getWettingFrontSuctionParameter(), value);
    }

    private UncertaintyParameter getHydraulicConductivityParameter()
    {
        return hydraulicConductivity;
    }

    public ParameterValue getHydraulicConductivity()
    {
        return new ParameterValue(getHydraulicConductivityParameter().getValue());
    }

    public int setHydraulicConductivity(String textValue)
    {
        return assignText(getHydraulicConductivityParameter(), textValue);
    }

    void setHydraulicConductivity(HecDouble value)
    {
        assignValue(getHydraulicConductivityParameter(), value);
    }

    /**
     * Commits the value before notifying. Because of the type test below, a parameter of another
     * type is committed but sends no callback.
     */
    @Override
    protected void notifyAssigned(Parameter<?> parameter)
    {
        super.commitValue(parameter);

        List<Object> clones;
        // Copies the listener list under the lock, so callbacks run without holding it and changes
        // to the list during dispatch cannot disturb the loop.
        synchronized (this.listeners) {
            clones = new ArrayList<>(this.listeners);
        }

        if (parameter.getType() instanceof GreenAmptParameter) {
            // All matching listeners share one ParameterValue. Any type other than the three
            // handled cases triggers no callback.
            ParameterValue value = new ParameterValue((ParameterValue)parameter.getValue());
            GreenAmptParameter parameterType = (GreenAmptParameter)parameter.getType();
            clones.stream()
                  .filter(GreenAmptChannelLossListener.class::isInstance)
                  .map(GreenAmptChannelLossListener.class::cast)
                  .forEach(l -> {
                            switch(parameterType) {
                                case MOISTURE_DEFICIT:
                                    l.onMoistureDeficitChanged(value);
                                    break;
                                case WETTING_FRONT_SUCTION:
                                    l.onWettingFrontSuctionChanged(value);
                                    break;
                                case HYDRAULIC_CONDUCTIVITY:
                                    l.onHydraulicConductivityChanged(value);
                                    break;
                            }
                  });
        }
    }

    /**
     * Each parameter adds at most one error: one message when its value is not valid, a different
     * one when it is valid but has a nonzero status. The result is therefore 0 to 3. There is no
     * cross-parameter check and no message when all three pass.
     */
    @Override
    public int validate()
    {
        int errorCount = 0;
        ReachElement bsn = this.getBasin();
        Object[] args = {bsn.getName()};

        // moisture deficit
        ParameterValue value = this.getMoistureDeficitParameter().getValue();
        if (value.isValid()) {
            if (value.getStatus() != 0) {
                bsn.postMessage(51101, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errorCount;
            }
        }
        else {
            bsn.postMessage(51100, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        }

        // wetting front suction
        value = this.getWettingFrontSuctionParameter().getValue();
        if (value.isValid()) {
            if (value.getStatus() != 0) {
                bsn.postMessage(51103, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errorCount;
            }
        }
        else {
            bsn.postMessage(51102, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        }

        // hydraulic conductivity
        value = this.getHydraulicConductivityParameter().getValue();
        if (value.isValid()) {
            if (value.getStatus() != 0) {
                bsn.postMessage(51105, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errorCount;
            }
        }
        else {
            bsn.postMessage(51104, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        }

        return errorCount;
    }

    /**
     * A source of another loss type is ignored. Otherwise the three values pass through the
     * numeric setters, and so through assignValue.
     */
    @Override
    public void copyParameters(ChannelLoss source)
    {
        if (source instanceof GreenAmptChannelLoss) {
            GreenAmptChannelLoss src = (GreenAmptChannelLoss) source;
            setMoistureDeficit(src.getMoistureDeficit().toHecDouble());
            setWettingFrontSuction(src.getWettingFrontSuction().toHecDouble());
            setHydraulicConductivity(src.getHydraulicConductivity().toHecDouble());

        }
    }

    /**
     * Applies the new precision to all three parameters.
     */
    @Override
    public void setDecimals(int decimals)
    {
        this.moistureDeficit.setPrecision(decimals);
        this.wettingFrontSuction.setPrecision(decimals);
        this.hydraulicConductivity.setPrecision(decimals);
    }

    /**
     * Skips lines already done and parses each recognized key into its parameter. Unknown keys map
     * to UNDEFINED, fall to default, and stay unmarked for other readers.
     */
    @Override
    public void applyInputs(List<ParameterLine> lines)
    {
        for (ParameterLine parameterLine : lines) {
            if (parameterLine.done) {
                continue;
            }

            String name = parameterLine.key;
            GreenAmptParameter type = GreenAmptParameter.fromName(name);
            switch (type) {
                case MOISTURE_DEFICIT:
                    this.setMoistureDeficit(UncertaintyParameter.parseHecDouble(parameterLine.value));
                    parameterLine.done = true;
                    break;

                case WETTING_FRONT_SUCTION:
                    this.setWettingFrontSuction(UncertaintyParameter.parseHecDouble(parameterLine.value));
                    parameterLine.done = true;
                    break;

                case HYDRAULIC_CONDUCTIVITY:
                    this.setHydraulicConductivity(UncertaintyParameter.parseHecDouble(parameterLine.value));
                    parameterLine.done = true;
                    break;

                default:
                    break;
            }

            // Also consumes the terminator key. A repeated key overwrites the earlier value,
            // because lines are applied in order.
            if (!parameterLine.done && parameterLine.key.equalsIgnoreCase("EndChannelLoss")) {
                parameterLine.done = true;
            }
        }
    }

    /**
     * Writes the base summary, the three parameters in declaration order, and then the closing
     * line.
     */
    @Override
    public synchronized void printSummary(PrintWriter writer)
    {
        super.printSummary(writer);
        getMoistureDeficitParameter().printTo(writer);
        getWettingFrontSuctionParameter().printTo(writer);
        getHydraulicConductivityParameter().printTo(writer);
        writer.println("     End Channel Loss:");
    }

    /**
     * Reads the three values once and gives every calculator the same inputs. A later parameter
     * change reaches the calculators only after another call here, and nSteps of zero gives an
     * empty array.
     */
    @Override
    public void setTimeStep(int nSteps)
    {
        super.setTimeStep(nSteps);

        double moistDeficit = getMoistureDeficitParameter().getValue().toDoubleContainer().value();
        double wettingFrontSuction = getWettingFrontSuctionParameter().getValue().toDoubleContainer().value();
        double hydraulicCond = getHydraulicConductivityParameter().getValue().toDoubleContainer().value();

        this.cells = new GreenAmptCalculator[nSteps];
        for (int i = 0; i < cells.length; ++i) {
            cells[i] = GreenAmptCalculator.newBuilder()
                                          .setMoistureDeficit(moistDeficit)
                                          .setSuction(wettingFrontSuction)
                                          .setHydraulicConductivity(hydraulicCond)
                                          .setCapillarityMethod(CapillarityMethod.SUCTION)
                                          .build();
            // Every time index starts from the same pre-ponding state, independent of the other
            // indexes.
            cells[i].setPondState(PondingState.PRE_POND);
        }
    }

    @Override
    public void beginRun(int timeIndex)
    {
        // Saves this index's calculator state so endRun can restore it.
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
     * Example: deltaTime 3600 s gives dtHours 1. An excessRate of 0.01 with the excess function
     * returning 2 gives actualEE 2000 and supply 0.01 * 3600 / 2000 * 1000 = 18. A cumulative
     * infiltration of 9 then maps to 2000 * 9 / 1000 / 3600 = 0.005.
     */
    @Override
    public double computeLossForPeriod(int timeIndex, double deltaTime, double excessRate)
    {
        /*
        Should the following be parameter?
        */
        final double S_PER_H = 1.0 * 3600.0;
        final double MM_PER_M = 1000.0;

        double dtHours = deltaTime / S_PER_H;
        // Zero or negative excess takes the dry path below, which returns 0.
        if (excessRate > 0) {
            double actualEE = basin.getExcessFunction().compute(excessRate) * MM_PER_M;
            double actualSupplyRate = excessRate * deltaTime / actualEE * MM_PER_M;
            GreenAmptCalculator cell = cells[timeIndex];
            cell.infiltrate(dtHours, actualSupplyRate);
            // Reads the cumulative infiltration straight from the calculator, and the min keeps
            // the loss at or below excessRate. A cumulative infiltration of 27 would map to 0.015
            // and be cut to 0.01.
            return Math.min(actualEE * cell.getCumulativeInfiltration() / MM_PER_M / deltaTime, excessRate);
        }
        // No excess: advance the calculator with zero supply
        cells[timeIndex].infiltrate(dtHours, 0.0);
        return 0.0;
    }

    @Override
    public double computeAverageLoss(double startExcess, double endExcess)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Uses the same conversion as computeLossForPeriod over the mean of the two ends. For example,
     * start 0.004 and end 0.006 give 0.005, and excess function values 1 and 3 give avgEE 2000.
     * With deltaTime 3600, the supply is 0.005 / 2000 * 1000 * 3600 = 9.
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
        // The branch tests the average, so ends of equal size and opposite sign count as dry.
        if (avgExcessRate > 0) {
            double avgEE = 0.5 * (basin.getExcessFunction().compute(startExcess) + basin.getExcessFunction().compute(endExcess)) * MM_PER_M;
            double actualSupplyRate = avgExcessRate / avgEE * MM_PER_M * deltaTime;
            GreenAmptCalculator cell = cells[timeIndex];
            cell.infiltrate(dtHours, actualSupplyRate);
            // The loss is capped at the average rate, not at either end value.
            return Math.min(avgEE * cell.getCumulativeInfiltration() / MM_PER_M / deltaTime, avgExcessRate);
        }
        // No excess: advance the calculator with zero supply
        cells[timeIndex].infiltrate(dtHours, 0.0);
        return 0.0;
    }

    /**
     * For a GreenAmptParameter, the value is assigned through the matching setter and one is added
     * to the base count. Other types get only the base count, and any other GreenAmptParameter
     * value throws.
     */
    @Override
    public int checkValue(Parameter<?> parameter, HecDouble value)
    {
        int checks = super.checkValue(parameter, value);
        if (parameter.getType() instanceof GreenAmptParameter) {
            GreenAmptParameter type = (GreenAmptParameter)parameter.getType();
            switch (type) {
                case MOISTURE_DEFICIT:
                    this.setMoistureDeficit(value);
                    ++ checks;
                    break;
                case WETTING_FRONT_SUCTION:
                    this.setWettingFrontSuction(value);
                    ++ checks;
                    break;
                case HYDRAULIC_CONDUCTIVITY:
                    setHydraulicConductivity(value);
                    ++ checks;
                    break;
                default:
                    throw new IllegalArgumentException("parameter type = " + type);
            }

        }
        return checks;
    }

    /**
     * Returns a blank ParameterValue for parameters of other types, and throws for an unhandled
     * GreenAmptParameter value.
     */
    @Override
    public ParameterValue getParameterValue(Parameter<?> parameter)
    {
        ParameterValue value = new ParameterValue();
        if (parameter.getType() instanceof GreenAmptParameter) {
            GreenAmptParameter type = (GreenAmptParameter)parameter.getType();
            switch (type) {
                case MOISTURE_DEFICIT:
                    value = getMoistureDeficit();
                    break;
                case WETTING_FRONT_SUCTION:
                    value = getWettingFrontSuction();
                    break;
                case HYDRAULIC_CONDUCTIVITY:
                    value = getHydraulicConductivity();
                    break;
                default:
                    throw new IllegalArgumentException("parameter type = " + type);
            }
        }
        return value;
    }

    /**
     * Builds a new list of this instance's own parameter objects, so a change made through an
     * element reaches this loss method.
     */
    @Override
    public List<UncertaintyParameter> getInputParameters()
    {
        List<UncertaintyParameter> list = new ArrayList<>();
        list.add(getMoistureDeficitParameter());
        list.add(getWettingFrontSuctionParameter());
        list.add(getHydraulicConductivityParameter());
        return list;
    }

    /**
     * Returns the same three parameters as the input list, in the same order.
     */
    @Override
    public List<UncertaintyParameter> getOutputParameters()
    {
        List<UncertaintyParameter> list = new ArrayList<>();
        list.add(getMoistureDeficitParameter());
        list.add(getWettingFrontSuctionParameter());
        list.add(getHydraulicConductivityParameter());
        return list;
    }

    /**
     * The base class entries come first, followed by the moisture deficit, suction and
     * conductivity.
     */
    @Override
    public List<Parameter<?>> getParameterTypes()
    {
        List<Parameter<?>> list = super.getParameterTypes();
        list.add(getMoistureDeficitParameter());
        list.add(getWettingFrontSuctionParameter());
        list.add(getHydraulicConductivityParameter());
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
        throw new IllegalArgumentException(key + " is not a valid GreenAmptChannelLoss parameter");
    }

}
