package hms.model.basin.erosion;

import hec.heclib.util.HecDouble;

import hms.UnitDimension;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessagePoster;
import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.SamplerParameter;
import hms.model.UncertaintyParameter;
import hms.model.basin.Subbasin;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The parameters of the USGS emergency assessment of debris-flow volume: the flow an event must
 * exceed, the watershed relief, the area burned at moderate to high severity, the exponent of
 * flow that the sediment concentration follows, and the gradation curve.
 */
public abstract class UsgsEmergencyDebrisFlow extends ErosionContext {

    private static final UncertaintyParameter CONCENTRATION_EXPONENT = new UncertaintyParameter(
            EmergencyDebrisFlowParameter.CONCENTRATION_EXPONENT,
            new ParameterValue(0.1, 10.0, 2, UnitDimension.NON_DIMENSIONAL, "", ""));
    private static final UncertaintyParameter FLOW_RATE_THRESHOLD = new UncertaintyParameter(
            EmergencyDebrisFlowParameter.FLOW_RATE_THRESHOLD,
            new ParameterValue(0.001, 1000.0, 2, UnitDimension.VOLUME_SMALL, "M3/S", "CFS"));
    private static final UncertaintyParameter RELIEF = new UncertaintyParameter(
            EmergencyDebrisFlowParameter.RELIEF,
            new ParameterValue(0.01, 5000.0, 2, UnitDimension.LENGTH_MEDIUM, "M", "FT"));
    private static final UncertaintyParameter BURN_AREA = new UncertaintyParameter(
            EmergencyDebrisFlowParameter.TOTAL_BURN_AREA,
            new ParameterValue(0.0, 100.0, 2, UnitDimension.AREA_LARGE, "KM2", "MI2"));
    private static final SamplerParameter GRADATION_CURVE =
            new SamplerParameter(EmergencyDebrisFlowParameter.GRADATION_CURVE);

    /** The templates createParameter searches by name. */
    private static final List<Parameter<?>> TEMPLATES =
            List.of(CONCENTRATION_EXPONENT, FLOW_RATE_THRESHOLD, RELIEF, BURN_AREA, GRADATION_CURVE);

    private final UncertaintyParameter concentrationExponent;
    private final UncertaintyParameter flowRateThreshold;
    private final UncertaintyParameter relief;
    private final UncertaintyParameter totalBurnArea;
    private final SamplerParameter gradationCurve;

    /**
     * The threshold starts at 0.03 m³/s; the other parameters start unset.
     *
     * @param subbasin the subbasin the method computes for
     */
    UsgsEmergencyDebrisFlow(Subbasin subbasin) {
        super(subbasin);
        int precision = subbasin.getPrecision();
        flowRateThreshold = new UncertaintyParameter(FLOW_RATE_THRESHOLD);
        flowRateThreshold.setHecDouble(new HecDouble(0.03, 3));
        flowRateThreshold.setPrecision(precision);
        relief = new UncertaintyParameter(RELIEF, precision);
        totalBurnArea = new UncertaintyParameter(BURN_AREA, precision);
        concentrationExponent = new UncertaintyParameter(CONCENTRATION_EXPONENT, precision);
        gradationCurve = new SamplerParameter(GRADATION_CURVE);
    }

    /**
     * @param other the method whose parameters are copied
     * @param subbasin the subbasin the copy computes for
     */
    UsgsEmergencyDebrisFlow(UsgsEmergencyDebrisFlow other, Subbasin subbasin) {
        super(other, subbasin);
        flowRateThreshold = new UncertaintyParameter(other.flowRateThreshold);
        relief = new UncertaintyParameter(other.relief);
        totalBurnArea = new UncertaintyParameter(other.totalBurnArea);
        concentrationExponent = new UncertaintyParameter(other.concentrationExponent);
        gradationCurve = new SamplerParameter(other.gradationCurve);
    }

    @Override
    public void setTimeStep(int precision) {
        flowRateThreshold.setPrecision(precision);
        relief.setPrecision(precision);
        totalBurnArea.setPrecision(precision);
    }

    @Override
    public int assignSizeClasses(List<ParameterLine> lines) {
        return 0;
    }

    @Override
    public void setActive(boolean active) {
    }

    @Override
    public void initialize() {
        tally = new SedimentLoadTally();
    }

    /**
     * Another emergency method's values are copied through the setters, so listeners hear each
     * change; any other method is ignored.
     */
    @Override
    public synchronized void copyFrom(ErosionModel other) {
        if (other instanceof UsgsEmergencyDebrisFlow that) {
            trySetDouble(flowRateThreshold, that.flowRateThreshold.getValue().getHecDouble());
            trySetDouble(relief, that.relief.getValue().getHecDouble());
            trySetDouble(totalBurnArea, that.totalBurnArea.getValue().getHecDouble());
            trySetDouble(concentrationExponent, that.concentrationExponent.getValue().getHecDouble());
        }
    }

    /**
     * Adds one error for each parameter that is unset or out of range.
     */
    @Override
    public int addTotals(MessagePoster poster) {
        int errors = super.addTotals(poster);
        Object[] args = {getModel().getName()};
        int[][] checks = {{46670, 46671}, {46672, 46673}, {46674, 46675}};
        ParameterValue[] values = {getTotalBurnArea(), getRelief(), getFlowRateThreshold()};
        for (int i = 0; i < values.length; i++) {
            if (!values[i].isSet()) {
                poster.postMessage(checks[i][0], args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errors;
            } else if (values[i].getStatus() != 0) {
                poster.postMessage(checks[i][1], args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errors;
            }
        }
        return errors;
    }

    @Override
    public synchronized void writeReport(PrintWriter writer) {
        super.writeReport(writer);
        for (ParameterValue value : List.of(getConcentrationExponent(), getRelief(), getTotalBurnArea(),
                getFlowRateThreshold())) {
            if (value.isSet()) {
                writer.println("     " + value.getOption().getInternalName() + ": " + value.formatValue(2));
            }
        }
        writer.println("     End Erosion:");
    }

    /**
     * Reads the parameters from their lines, up to the end of the erosion block.
     */
    @Override
    public void assignSizes(List<ParameterLine> lines) {
        super.assignSizes(lines);
        ParameterValue parsed = new ParameterValue();
        for (ParameterLine line : lines) {
            if (line.done) {
                continue;
            }
            UncertaintyParameter target = parameterFor(EmergencyDebrisFlowParameter.fromString(line.key));
            if (target != null) {
                line.done = true;
                parsed.parseValue(line.value, 2);
                trySetDouble(target, parsed.getHecDouble());
            } else if (line.key.equalsIgnoreCase("EndErosion")) {
                line.done = true;
                break;
            }
        }
    }

    /**
     * @param type a parameter type
     * @return its parameter, or null for the gradation curve and UNDEFINED
     */
    private UncertaintyParameter parameterFor(EmergencyDebrisFlowParameter type) {
        return switch (type) {
            case CONCENTRATION_EXPONENT -> concentrationExponent;
            case FLOW_RATE_THRESHOLD -> flowRateThreshold;
            case RELIEF -> relief;
            case TOTAL_BURN_AREA -> totalBurnArea;
            case GRADATION_CURVE, UNDEFINED -> null;
        };
    }

    @Override
    public synchronized ParameterValue getTotalBurnArea() {
        return new ParameterValue(totalBurnArea.getValue());
    }

    @Override
    public synchronized int setTotalBurnArea(String value) {
        return trySetString(totalBurnArea, value);
    }

    @Override
    public synchronized ParameterValue getRelief() {
        return new ParameterValue(relief.getValue());
    }

    @Override
    public synchronized int setRelief(String value) {
        return trySetString(relief, value);
    }

    @Override
    public synchronized ParameterValue getFlowRateThreshold() {
        return new ParameterValue(flowRateThreshold.getValue());
    }

    @Override
    public synchronized int setFlowRateThreshold(String value) {
        return trySetString(flowRateThreshold, value);
    }

    @Override
    public synchronized ParameterValue getConcentrationExponent() {
        return new ParameterValue(concentrationExponent.getValue());
    }

    @Override
    public synchronized int setConcentrationExponent(String value) {
        return trySetString(concentrationExponent, value);
    }

    /** @return the concentration exponent, the rate of the concentration's rise with flow */
    @Override
    ParameterValue getRate() {
        return getConcentrationExponent();
    }

    /**
     * The exponent and threshold go out as a changed and an updated value; relief and burn area go
     * to the parameter listeners under their names.
     */
    @Override
    void registerSeries(Parameter<?> parameter) {
        if (!(parameter.getParameterType() instanceof EmergencyDebrisFlowParameter which)) {
            return;
        }
        notifyListenersReset();
        if (!(parameter.getCurrentValue() instanceof ParameterValue value)) {
            return;
        }
        switch (which) {
            case CONCENTRATION_EXPONENT -> notifyChanged(value);
            case FLOW_RATE_THRESHOLD -> notifyUpdated(value);
            case RELIEF, TOTAL_BURN_AREA -> copyListeners().stream()
                    .filter(ErosionParameterListener.class::isInstance)
                    .map(ErosionParameterListener.class::cast)
                    .forEach(listener -> {
                        if (which == EmergencyDebrisFlowParameter.RELIEF) {
                            listener.onReliefChanged(value);
                        } else {
                            listener.onTotalBurnAreaChanged(value);
                        }
                    });
            default -> { }
        }
    }

    /**
     * The gradation curve names a table rather than a number, so it is logged; everything else is
     * read as a number.
     */
    @Override
    public int setStringValue(Parameter<?> parameter, String value) {
        if (parameter.getParameterType() == EmergencyDebrisFlowParameter.GRADATION_CURVE) {
            appendLog(value);
            return 1;
        }
        return setDoubleValue(parameter, new HecDouble(value));
    }

    /**
     * @return 1 when the parameter is one of this method's numbers, 0 otherwise
     */
    @Override
    public int setDoubleValue(Parameter<?> parameter, HecDouble value) {
        if (parameter.getParameterType() instanceof EmergencyDebrisFlowParameter which) {
            UncertaintyParameter target = parameterFor(which);
            if (target == null) {
                throw new IllegalArgumentException("parameter type = " + which);
            }
            trySetDouble(target, value);
            return 1;
        }
        return 0;
    }

    @Override
    public ParameterValue getValue(Parameter<?> parameter) {
        if (parameter.getParameterType() instanceof EmergencyDebrisFlowParameter which) {
            UncertaintyParameter source = parameterFor(which);
            if (source == null) {
                throw new IllegalArgumentException("parameter type = " + which);
            }
            return new ParameterValue(source.getValue());
        }
        return new ParameterValue();
    }

    @Override
    public ParameterOwner childFor(UncertaintyParameter parameter) {
        return parameter.getParameterType() instanceof EmergencyDebrisFlowParameter ? this : null;
    }

    @Override
    public List<Parameter<?>> getItems() {
        List<Parameter<?>> items = new ArrayList<>();
        items.add(new UncertaintyParameter(concentrationExponent));
        items.add(new UncertaintyParameter(flowRateThreshold));
        items.add(new UncertaintyParameter(relief));
        items.add(new UncertaintyParameter(totalBurnArea));
        items.add(new SamplerParameter(gradationCurve));
        return items;
    }

    /**
     * Creates a parameter of the method by its name, ignoring case.
     *
     * @param name the parameter's name
     * @param precision the precision of an uncertain parameter's values
     * @return the parameter
     */
    public static Parameter<?> createParameter(String name, int precision) {
        for (Parameter<?> template : TEMPLATES) {
            if (template.getName().equalsIgnoreCase(name)) {
                return template instanceof UncertaintyParameter u
                        ? new UncertaintyParameter(u, precision)
                        : new SamplerParameter((SamplerParameter) template);
            }
        }
        throw new IllegalArgumentException(name + " is not a valid USGS emergency assessment parameter");
    }
}
