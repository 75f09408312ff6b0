/*
 * Implements the linear deficit and constant loss method for one subbasin. Static prototype
 * parameters fix each value's bounds and units; each instance copies them into its own
 * UncertaintyParameter fields at the subbasin's precision. Values arrive from basin file lines
 * through readParameters or from setParameterValue, and onParameterChanged forwards each change to
 * LossParameterListener observers. updateState converts the percolation rate and maximum deficit
 * with the rate and depth factors and builds a LinearDeficitConstantAlgorithm, which advance then
 * steps with each precipitation and PET value, so updateState has to run before advance.
 */
package app.model.basin.loss;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;

import hec.heclib.util.HecDouble;

import hms.UnitDimension;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.UncertaintyParameter;
import hms.model.basin.ParameterFactory;
import hms.model.basin.Subbasin;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.util.BasinModelReader;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class LinearDeficitConstant extends DeficitConstantMethod {

    /**
     * Prototype with bounds 0 and 300 in MM/HR or IN/HR; instances copy it in the constructor
     * rather than sharing it.
     */
    private static final UncertaintyParameter percolationRateParameter =
            new UncertaintyParameter(LinearDeficitParameter.PERCOLATION_RATE,
                    new ParameterValue(0.0, 300.0, 4, UnitDimension.LENGTH_SHORT, "MM/HR", "IN/HR"));

    private static final UncertaintyParameter initialDeficitParameter =
            new UncertaintyParameter(LinearDeficitParameter.INITIAL_DEFICIT,
                    new ParameterValue(0.0, 1000.0, 4, UnitDimension.LENGTH_SHORT, "MM", "IN"));

    private static final UncertaintyParameter maximumDeficitParameter =
            new UncertaintyParameter(LinearDeficitParameter.MAXIMUM_DEFICIT,
                    new ParameterValue(0.0, 1000.0, 4, UnitDimension.LENGTH_SHORT, "MM", "IN"));

    /**
     * Decay factor bounds are -8 and 0 per hour; the constructor gives each instance a default of
     * -3.0.
     */
    private static final UncertaintyParameter decayFactorParameter =
            new UncertaintyParameter(LinearDeficitParameter.DECAY_FACTOR,
                    new ParameterValue(-8.0, 0.0, 2, UnitDimension.NON_DIMENSIONAL, "1/HR", "1/HR"));

    /** The default for percent impervious is 0 */
    private static final UncertaintyParameter percentImperviousParameter =
            new UncertaintyParameter(LinearDeficitParameter.PERCENT_IMPERVIOUS,
                    new ParameterValue(0.0, 100.0, 2, UnitDimension.NON_DIMENSIONAL, "%", "%"));

    // List of parameters for this class
    private static final List<Parameter<?>> parameterList = new ArrayList<>();
    static {
        // Static list shared by every instance; createParameterByName searches it in this order,
        // matching names case-insensitively, and the first match wins.
        parameterList.add(initialDeficitParameter);
        parameterList.add(maximumDeficitParameter);
        parameterList.add(percolationRateParameter);
        parameterList.add(decayFactorParameter);
        parameterList.add(percentImperviousParameter);
    }

    // The parameter values with user controls for this model
    private final UncertaintyParameter percolationRate;
    private final UncertaintyParameter initialDeficit;
    private final UncertaintyParameter maximumDeficit;
    private final UncertaintyParameter decayFactor;


    /**
     * Create a new object with the specified parameters.
     * 
     * @param subbasin
     *            : the subbasin
     */
    public LinearDeficitConstant(Subbasin subbasin) {
        super(subbasin);
        // Each field starts from its static prototype as a new UncertaintyParameter and then takes
        // the subbasin's precision.
        final int precision = subbasin.getPrecision();
        this.percolationRate = new UncertaintyParameter(percolationRateParameter);
        this.percolationRate.setPrecision(precision);
        this.initialDeficit = new UncertaintyParameter(initialDeficitParameter);
        this.initialDeficit.setPrecision(precision);
        this.maximumDeficit = new UncertaintyParameter(maximumDeficitParameter);
        this.maximumDeficit.setPrecision(precision);
        this.decayFactor = new UncertaintyParameter(decayFactorParameter);
        this.decayFactor.setPrecision(precision);
        // Only the decay factor and percent impervious receive starting values here, -3.0 and 0.0;
        // the other three keep what the prototype copy holds.
        this.decayFactor.setHecDouble(new HecDouble(-3.0, 1));
        // percentImpervious is declared in a superclass, not in this class, but is set up here
        // like the local parameters.
        this.percentImpervious = new UncertaintyParameter(percentImperviousParameter);
        this.percentImpervious.setPrecision(precision);
        this.percentImpervious.setHecDouble(new HecDouble(0.0, -1));
    }

    /**
     * Creates a deep copy of a LinearDeficitConstant object.
     *
     * @param other original LinearDeficitConstant object
     * @param subbasin new subbasin
     */
    public LinearDeficitConstant(LinearDeficitConstant other, Subbasin subbasin) {
        super(other, subbasin);
        // Builds new UncertaintyParameter objects from other's four parameters so this copy does
        // not hold other's parameter objects.
        this.percolationRate = new UncertaintyParameter(other.getPercolationRate());
        this.initialDeficit = new UncertaintyParameter(other.getInitialDeficit());
        this.maximumDeficit = new UncertaintyParameter(other.getMaximumDeficit());
        this.decayFactor = new UncertaintyParameter(other.getDecayFactor());
    }

    @Override
    public LossMethod getLossMethod() {
        return LossMethod.LINEAR_DEFICIT_CONSTANT;
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    void updateState() {
        // Converts user units to the algorithm's units: the percolation rate by the rate factor
        // and the maximum deficit by the depth factor; the decay factor goes in unconverted and
        // the initial deficit is not passed to the builder. The algorithm is rebuilt each call, so
        // later parameter edits take effect only after updateState runs again.
        double perc = getPercolationRate().getValue().getHecDouble().value() * getRateConversionFactor();
        double m1 = getMaximumDeficit().getValue().getHecDouble().value() *
                getDepthConversionFactor();
        double dry = getDecayFactor().getValue().getHecDouble().value();
        algorithm = LinearDeficitConstantAlgorithm.builder().maximumDeficit(m1).percolationRate(perc)
                .decayFactor(dry).build();
    }

    @Override
    public int validate() {
        // Only the decay factor is checked here: an invalid range raises message 49750, a valid
        // range with a nonzero error code raises 49751, and either adds one to the superclass's
        // error count.
        int errorCount = super.validate();
        // Report an invalid or inconsistent decay factor range
        final Object[] args = new Object[1];
        // The subbasin name is the single argument filled into whichever message is raised.
        args[0] = getSubbasin().getName();
        ParameterValue precipSeries = getDecayFactorRange();
        if (!precipSeries.isValid()) {
            addMessage(49750, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        } else if (precipSeries.getErrorCode() != 0) {
            addMessage(49751, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }

        return errorCount;
    }

    @Override
    public int advance(LocalDateTime localDateTime, double precip, double pet) {
        // The date is not used; the step's effect lives in the algorithm built by updateState, and
        // the method reports 0 whatever the algorithm computes.
        algorithm.compute(precip, pet);
        return 0;
    }

    @Override
    public boolean readParameters(List<ParameterLine> parameterList) {
        for (ParameterLine line : parameterList) {
            // Lines already marked done are skipped; each recognized key is parsed into a
            // HecDouble, stored through its setter and marked done so no later reader handles it
            // again.
            if (!line.done) {
                LinearDeficitParameter parameterType = LinearDeficitParameter
                        .fromName(line.key);
                switch (parameterType) {
                    case DECAY_FACTOR:
                        HecDouble decayFactor = UncertaintyParameter
                                .parseHecDouble(line.value);
                        setDecayFactor(decayFactor);
                        line.done = true;
                        break;
                    case INITIAL_DEFICIT:
                        HecDouble initialDeficit = UncertaintyParameter
                                .parseHecDouble(line.value);
                        setInitialDeficit(initialDeficit);
                        line.done = true;
                        break;
                    case MAXIMUM_DEFICIT:
                        HecDouble maximumDeficit = UncertaintyParameter
                                .parseHecDouble(line.value);
                        setMaximumDeficit(maximumDeficit);
                        line.done = true;
                        break;
                    case PERCOLATION_RATE:
                        HecDouble percolationRate = UncertaintyParameter
                                .parseHecDouble(line.value);
                        setPercolationRate(percolationRate);
                        line.done = true;
                        break;
                    case PERCENT_IMPERVIOUS:
                        HecDouble percentImpervious = UncertaintyParameter
                                .parseHecDouble(line.value);
                        setPercentImpervious(percentImpervious);
                        line.done = true;
                        break;
                    default:
                        break;
                }
            }
            // A leftover RecoveryFactor line is marked done without storing anything; the first
            // other unhandled line whose key is a component keyword stops reading.
            if (!line.done) {
                if (line.key.equalsIgnoreCase("RecoveryFactor")) {
                    line.done = true;
                }
                else if (BasinModelReader.isComponentKeyword(line.key)) {
                    return false;
                }
            }
        }
        // Both exits return false, whether the list runs out or a component keyword stops the
        // loop.
        return false;
    }

    @Override
    public synchronized int writeInput(PrintWriter printWriter) {
        // A nonzero code from the superclass stops writing and is passed back; otherwise the decay
        // factor line follows the superclass's output.
        int returnCode = super.writeInput(printWriter);
        if (returnCode != 0) {
            return returnCode;
        }
        // Write the parameters
        getDecayFactor().printTo(printWriter);
        return returnCode;
    }

    /**
     * Get the range of allowable values for the decay factor parameter.
     * 
     * @return : the decay factor range
     */
    public ParameterValue getDecayFactorRange() {
        // Builds a new ParameterValue from the decay factor's current value, so validate and
        // getParameterRange work on a separate object.
        return new ParameterValue(getDecayFactor().getValue());
    }

    /**
     * Set the decay factor parameter.
     *
     * @param newDecayFactor
     *            : the new value
     */
    public void setDecayFactor(HecDouble newDecayFactor) {
        setParameter(getDecayFactor(), newDecayFactor);
    }

    /**
     * Sets the parameter to a new value from a string.
     *
     * @param decayFactor User input decay factor string.
     * @return Return code.
     */
    public int setDecayFactorText(String decayFactor) {
        return setParameterText(getDecayFactor(), decayFactor);
    }

    /**
     * Handles a change to a parameter value.
     *
     * @param parameter Parameter whose value has changed.
     */
    @Override
    protected void onParameterChanged(Parameter<?> parameter) {
        // The listener list is copied under its lock so listeners can register or leave while
        // events are delivered without disturbing the iteration.
        super.notifyParameterChanged(parameter);
        List<?> listeners;
        synchronized (modelListeners) {
            listeners = new ArrayList<>(modelListeners);
        }
        ParameterValue newRange = new ParameterValue(
                (ParameterValue) parameter.getData());
        // The cast assumes only this method's parameters arrive here; a parameter of another type
        // throws ClassCastException.
        final LinearDeficitParameter lossParameter = (LinearDeficitParameter) parameter.getType();
        // Each LossParameterListener receives the one range callback that matches the changed
        // parameter; other listener types and unmatched parameters get nothing.
        listeners.stream()
                .filter(o -> o instanceof LossParameterListener)
                .map(o -> (LossParameterListener) o)
                .forEach(o -> {
                    switch (lossParameter) {
                        case DECAY_FACTOR:
                            o.onDecayFactorRangeChanged(newRange);
                            break;
                        case INITIAL_DEFICIT:
                            o.onInitialDeficitRangeChanged(newRange);
                            break;
                        case MAXIMUM_DEFICIT:
                            o.onMaximumDeficitRangeChanged(newRange);
                            break;
                        case PERCOLATION_RATE:
                            o.onPercolationRateRangeChanged(newRange);
                            break;
                        case PERCENT_IMPERVIOUS:
                            o.onPercentImperviousRangeChanged(newRange);
                            break;
                        default:
                            break;
                    }
                });
    }

    @Override
    protected void onParameterUpdated(Parameter<?> parameter) {

    }

    @Override
    protected void onParameterReset(Parameter<?> parameter) {

    }

    @Override
    public int setParameterValue(Parameter<?> parameter, HecDouble newValue) {
        // Returns 1 when a LinearDeficitParameter is applied and 0 when the parameter's type is of
        // another kind; a LinearDeficitParameter with no case below throws
        // IllegalArgumentException.
        int count = 0;
        if (parameter.getType() instanceof LinearDeficitParameter lossParameter) {
            switch (lossParameter) {
                case DECAY_FACTOR:
                    setDecayFactor(newValue);
                    ++count;
                    break;
                case INITIAL_DEFICIT:
                    setInitialDeficit(newValue);
                    ++count;
                    break;
                case MAXIMUM_DEFICIT:
                    setMaximumDeficit(newValue);
                    ++count;
                    break;
                case PERCOLATION_RATE:
                    setPercolationRate(newValue);
                    ++count;
                    break;
                case PERCENT_IMPERVIOUS:
                    setPercentImpervious(newValue);
                    ++count;
                    break;
                case PERCOLATION_RATE_SF:
                    // Scale factor setters take only the plain double from newValue, not the full
                    // HecDouble.
                    setPercolationRateScaleFactor(newValue.value());
                    ++count;
                    break;
                case INITIAL_DEFICIT_SF:
                    setInitialDeficitScaleFactor(newValue.value());
                    ++count;
                    break;
                case MAXIMUM_DEFICIT_SF:
                    setMaximumDeficitScaleFactor(newValue.value());
                    ++count;
                    break;
                default:
                    throw new IllegalArgumentException("parameter type = " +
                            lossParameter);
            }
        }
        return count;
    }

    @Override
    public ParameterValue getParameterRange(Parameter<?> parameter) {
        // Types that are not LinearDeficitParameter get this empty ParameterValue; scale factor
        // types fall to the default and throw.
        ParameterValue parameterRange = new ParameterValue();
        if (parameter.getType() instanceof LinearDeficitParameter lossParameter) {
            switch (lossParameter) {
                case DECAY_FACTOR:
                    parameterRange = getDecayFactorRange();
                    break;
                case INITIAL_DEFICIT:
                    parameterRange = getInitialDeficitRange();
                    break;
                case MAXIMUM_DEFICIT:
                    parameterRange = getMaximumDeficitRange();
                    break;
                case PERCOLATION_RATE:
                    parameterRange = getPercolationRateRange();
                    break;
                case PERCENT_IMPERVIOUS:
                    parameterRange = getPercentImperviousRange();
                    break;
                default:
                    throw new IllegalArgumentException("parameter type = " +
                            lossParameter);
            }
        }
        return parameterRange;
    }

    @Override
    public SeriesDescriptor getStorageKey(Parameter<?> storageParameter) {
        SeriesDescriptor storageKey;
        // Only the initial deficit maps to a stored series, the moisture deficit; any other
        // parameter throws IllegalArgumentException.
        if (storageParameter.getType() == LinearDeficitParameter.INITIAL_DEFICIT) {
            storageKey = SeriesDescriptor
                    .of(SeriesType.MOISTURE_DEFICIT);
        }
        else {
            throw new IllegalArgumentException(
                    "Unknown parameter: " + storageParameter);
        }
        return storageKey;
    }

    @Override
    public List<UncertaintyParameter> getInputParameters() {
        // Input, calibration and editable lists hold the same four parameters in the same order;
        // each call returns a new list, so callers may change it freely.
        List<UncertaintyParameter> parameterList = new ArrayList<>();
        parameterList.add(getInitialDeficit());
        parameterList.add(getMaximumDeficit());
        parameterList.add(getPercolationRate());
        parameterList.add(getDecayFactor());
        return parameterList;
    }

    @Override
    public List<UncertaintyParameter> getCalibrationParameters() {
        List<UncertaintyParameter> parameterList = new ArrayList<>();
        parameterList.add(getInitialDeficit());
        parameterList.add(getMaximumDeficit());
        parameterList.add(getPercolationRate());
        parameterList.add(getDecayFactor());
        return parameterList;
    }

    @Override
    public List<Parameter<?>> getAllParameters() {
        List<Parameter<?>> parameterList = new ArrayList<>();
        parameterList.add(getInitialDeficit());
        parameterList.add(getMaximumDeficit());
        parameterList.add(getPercolationRate());
        parameterList.add(getDecayFactor());
        // Unlike the other lists, this one ends with the common parameter from the superclass.
        parameterList.add(getCommonParameter());
        return parameterList;
    }

    @Override
    public List<UncertaintyParameter> getEditableParameters() {
        List<UncertaintyParameter> parameterList = new ArrayList<>();
        parameterList.add(getInitialDeficit());
        parameterList.add(getMaximumDeficit());
        parameterList.add(getPercolationRate());
        parameterList.add(getDecayFactor());
        return parameterList;
    }

    @Override
    @JsonIgnore
    public List<Parameter<?>> getParameterList() {
        // Appends the decay factor to the superclass list and returns an unmodifiable copy, so
        // callers cannot add or remove entries.
        List<Parameter<?>> list = new ArrayList<>(super.getParameterList());
        list.add(getDecayFactor());
        return List.copyOf( list);
    }

    @Override
    public List<UncertaintyParameter> getScaleFactorParameters() {
        // New scale factor parameters come from ParameterFactory on every call; the decay factor
        // has no scale factor entry.
        List<UncertaintyParameter> scaleFactorList = new ArrayList<>();
        scaleFactorList.add(ParameterFactory
                .create(LinearDeficitParameter.INITIAL_DEFICIT_SF));
        scaleFactorList.add(ParameterFactory
                .create(LinearDeficitParameter.MAXIMUM_DEFICIT_SF));
        scaleFactorList.add(ParameterFactory
                .create(LinearDeficitParameter.PERCOLATION_RATE_SF));
        return scaleFactorList;
    }

    @Override
    @JsonGetter("percolationRate")
    public UncertaintyParameter getPercolationRate() {
        return percolationRate;
    }

    @Override
    public UncertaintyParameter getInitialDeficit() {
        return initialDeficit;
    }

    @Override
    public UncertaintyParameter getMaximumDeficit() {
        return maximumDeficit;
    }

    private UncertaintyParameter getDecayFactor() {
        return decayFactor;
    }

    /**
     * Returns a new copy of the matching static prototype at the given precision, so the shared
     * prototypes are never handed out; an unknown name throws IllegalArgumentException.
     */
    static public Parameter<?> createParameterByName(String name, int precision) {
        Parameter<?> outputParameter;
        for (Parameter<?> parameter : parameterList) {
            if (parameter.getName().equalsIgnoreCase(name) &&
                    parameter instanceof UncertaintyParameter) {
                outputParameter = new UncertaintyParameter((UncertaintyParameter) parameter, precision);
                return outputParameter;
            }
        }
        throw new IllegalArgumentException(
                name + " is not a valid LinearDeficitConstant parameter");
    }

    @Override
    public ParameterOwner createParameterGroup(UncertaintyParameter representativeParameter) {
        // This method builds no parameter group; callers receive null for every representative
        // parameter.
        return null;
    }
}
