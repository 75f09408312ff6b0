/*
 * Computes the pervious-area precipitation loss with an exponential relation in which the loss
 * coefficient shrinks as loss accumulates, and manages the four parameters that drive it.
 * Parameters arrive from basin-file records, the set* methods or setParameterValue, and the copy*
 * methods read them out under parameterLock. Each change reaches ExponentialLossListener instances
 * through notifyParameterChanged. Before a run, updateDerivedValues turns the metric parameter
 * values and their scale factors into cached doubles; computePerviousExcess then calls computeLoss
 * once per step, adding that step's loss to accumulatedLoss, the state carried from step to step.
 * That total can be seeded from an accumulated-loss record, snapshotted and restored, or saved to
 * and loaded from a PropertyContainer.
 */
package app.model.basin.loss;

import com.fasterxml.jackson.annotation.JsonIgnore;

import hec.heclib.util.HecDouble;

import hms.ParameterKind;
import hms.UnitDimension;
import hms.Displayable;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterLimits;
import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.UncertaintyParameter;
import hms.model.basin.ParameterFactory;
import hms.model.basin.ParameterMap;
import hms.model.basin.PropertyContainer;
import hms.model.basin.DoubleProperty;
import hms.model.basin.Subbasin;
import hms.util.BasinModelReader;
import hms.util.NumberUtils;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Fields used here but not declared here (element, rate, volume, stepRate, percentImpervious,
 * parameterLock, listenerList, accumulator) are inherited, as are the assignParameterString and
 * assignParameterValue helpers that every setter goes through.
 */
public class ExponentialLoss extends LossRateMethod implements AccountState, Displayable {
    private static final Logger LOGGER = Logger.getLogger(ExponentialLoss.class.getName());
    /**
     * Default instance of initial loss parameter.
     *
     * <p>Initial Loss Parameter
     * <p>Units: millimeters and inches
     * <p>Range: 0-300
     * <p>Precision: 4
     */
    private static final UncertaintyParameter INITIAL_LOSS_DEFAULT =
            new UncertaintyParameter(ExponentialLossParameter.INITIAL_LOSS,
                    new ParameterValue(0.0, 300.0, 4, UnitDimension.LENGTH_SHORT, "MM", "IN"));
    /**
     * Default instance of precipitation exponent parameter.
     *
     * <p>Precipitation Exponent Parameter
     * <p>Units: non-dimensional
     * <p>Range: 0.0-1.0
     * <p>Precision: 2
     */
    private static final UncertaintyParameter PRECIP_EXPONENT_DEFAULT =
            new UncertaintyParameter(ExponentialLossParameter.PRECIP_EXPONENT,
                    new ParameterValue(0.0, 1.0, 2, UnitDimension.NON_DIMENSIONAL, "", ""));
    /**
     * Default instance of loss coefficient ratio parameter.
     *
     * <p>Loss Coefficient Ratio Parameter
     * <p>Units: other-dimension
     * <p>Range: 0.95-3.0
     * <p>Precision: 3
     */
    private static final UncertaintyParameter LOSS_COEFF_RATIO_DEFAULT =
            new UncertaintyParameter(ExponentialLossParameter.LOSS_COEFF_RATIO,
                    new ParameterValue(0.95, 3.0, 3, UnitDimension.OTHER_DIMENSION, "", ""));
    /**
     * Default instance of start loss coefficient parameter.
     *
     * <p>Start Loss Coefficient Parameter
     * <p>Units: other-dimension
     * <p>Range: 0-100
     * <p>Precision: 3
     */
    private static final UncertaintyParameter START_LOSS_COEFF_DEFAULT =
            new UncertaintyParameter(ExponentialLossParameter.START_LOSS_COEFF,
                    new ParameterValue(0, 100.0, 3, UnitDimension.OTHER_DIMENSION,
                            "(MM/HR)^(1-x)", "(IN/HR)^(1-x)"));
    /**
     * Default instance of percent impervious parameter.
     *
     * <p>Percent Impervious Parameter
     * <p>Units: non-dimensional
     * <p>Range: 0-100%
     * <p>Precision: 2
     */
    private static final UncertaintyParameter PERCENT_IMPERVIOUS_DEFAULT =
            new UncertaintyParameter(ExponentialLossParameter.PERCENT_IMPERVIOUS,
                    new ParameterValue(0.0, 100.0, 2, UnitDimension.NON_DIMENSIONAL, "%", "%"));
    /**
     * List containing default instances of all exponential loss parameters.
     */
    private static final List<Parameter<?>> DEFAULT_PARAMETERS;

    static {
        // Prototype parameters: the first constructor copies them, and findParameter searches them
        // in this order and returns the first case-insensitive name match.
        DEFAULT_PARAMETERS = new ArrayList<>();
        DEFAULT_PARAMETERS.add(INITIAL_LOSS_DEFAULT);
        DEFAULT_PARAMETERS.add(PRECIP_EXPONENT_DEFAULT);
        DEFAULT_PARAMETERS.add(LOSS_COEFF_RATIO_DEFAULT);
        DEFAULT_PARAMETERS.add(START_LOSS_COEFF_DEFAULT);
        DEFAULT_PARAMETERS.add(PERCENT_IMPERVIOUS_DEFAULT);
    }

    /**
     * Live parameters of this instance, each built by the UncertaintyParameter copy constructor
     * from a default or from a parent's parameter.
     */
    private final UncertaintyParameter initialLoss;
    private final UncertaintyParameter precipExponent;
    private final UncertaintyParameter lossCoeffRatio;
    private final UncertaintyParameter startLossCoeff;
    /**
     * Accumulated loss as read from a basin record; computing never changes it, and it is used
     * only to seed accumulatedLoss in setUseAccumulatedLoss.
     */
    private final ParameterValue accumulatedLossParam;
    /**
     * Plain multipliers applied to the matching metric parameter values in updateDerivedValues;
     * 1.0 leaves a value as entered.
     */
    private double initialLossScale = 1.0;
    private double precipExponentScale = 1.0;
    private double lossCoeffRatioScale = 1.0;
    private double startLossCoeffScale = 1.0;
    /**
     * Running total of loss (f in computeLoss); it raises each later step's loss rate as it grows,
     * so it must be carried from one step to the next.
     */
    private double accumulatedLoss;
    /**
     * Snapshot taken by saveAccumulatedLoss and read back by restoreAccumulatedLoss and
     * resetAccumulatedLoss.
     */
    private double savedAccumulatedLoss;
    /**
     * Cached, already scaled metric values that updateDerivedValues fills and computeLoss reads,
     * so computeLoss does no unit conversion itself.
     */
    private double precipExponentValue;
    private double lossCoeffRatioValue;
    private double initialLossValue;
    /**
     * Coefficient 0.2 / 25.4^x, taken from the scaled precipitation exponent x and used only for
     * the initial-loss term of computeLoss.
     */
    private double initialLossCoefficient;
    private double startLossValue;

    /**
     * Constructor for a ExponentialLoss object.
     * The parent subbasin for this object cannot be null or empty.
     *
     * @param subbasin The parent subbasin for this loss method.
     */
    public ExponentialLoss(Subbasin subbasin) {
        super(subbasin);
        // The subbasin's precision goes to each new parameter, so every copied default displays
        // with the owning element's digits.
        int precision = subbasin.getPrecision();
        initialLoss = new UncertaintyParameter(INITIAL_LOSS_DEFAULT);
        initialLoss.setPrecision(precision);
        lossCoeffRatio = new UncertaintyParameter(LOSS_COEFF_RATIO_DEFAULT);
        // Only the loss coefficient ratio and the start loss coefficient get this instance as
        // their sampler.
        lossCoeffRatio.setSampler(this);
        lossCoeffRatio.setPrecision(precision);
        precipExponent = new UncertaintyParameter(PRECIP_EXPONENT_DEFAULT);
        precipExponent.setPrecision(precision);
        startLossCoeff = new UncertaintyParameter(START_LOSS_COEFF_DEFAULT);
        startLossCoeff.setSampler(this);
        startLossCoeff.setPrecision(precision);
        percentImpervious = new UncertaintyParameter(PERCENT_IMPERVIOUS_DEFAULT);
        percentImpervious.setPrecision(precision);
        // percentImpervious is inherited; it is rebuilt from its default and then set to 0.0 with
        // a precision argument of -1.
        percentImpervious.setHecDouble(new HecDouble(0.0, -1));

        // element has been set by super(subbasin) by this point, so it can supply the precision
        // here.
        accumulatedLossParam = new ParameterValue(ParameterKind.ACCUMULATED_LOSS, element.getPrecision());
        // Starts at the most negative float and keeps that value until setUseAccumulatedLoss,
        // loadState or restoreAccumulatedLoss assigns it.
        accumulatedLoss = -Float.MAX_VALUE;
    }

    public ExponentialLoss(ExponentialLoss aParent, Subbasin subbasin) {
        super(aParent, subbasin);
        // The private getters return the parent's live parameters, and each is passed to the
        // UncertaintyParameter copy constructor rather than kept as is.
        initialLoss = new UncertaintyParameter(aParent.getInitialLoss());
        lossCoeffRatio = new UncertaintyParameter(aParent.getLossCoeffRatio());
        precipExponent = new UncertaintyParameter(aParent.getPrecipExponent());
        startLossCoeff = new UncertaintyParameter(aParent.getStartLossCoeff());

        // The samplers are set on the new copies so both point at this instance, as they do in the
        // first constructor.
        lossCoeffRatio.setSampler(this);
        startLossCoeff.setSampler(this);

        // The running total and all four scale factors carry over, so a copy made mid-run
        // continues from the parent's accumulated loss.
        accumulatedLossParam = new ParameterValue(aParent.accumulatedLossParam);
        accumulatedLoss = aParent.accumulatedLoss;
        initialLossScale = aParent.initialLossScale;
        precipExponentScale = aParent.precipExponentScale;
        lossCoeffRatioScale = aParent.lossCoeffRatioScale;
        startLossCoeffScale = aParent.startLossCoeffScale;
    }

    @Override
    public void reset() {

    }

    /**
     * Initialize ExponentialLoss
     */
    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public LossMethod getLossMethod() {
        return LossMethod.EXPONENTIAL;
    }

    /**
     * Initialize the computational objects.
     */
    @Override
    public void initComputation() {
        // A new accumulator is created on each call, bound to this method.
        accumulator = new AccumulatorBase(this);
    }

    private UncertaintyParameter getInitialLoss() {
        return initialLoss;
    }

    private UncertaintyParameter getLossCoeffRatio() {
        return lossCoeffRatio;
    }

    private UncertaintyParameter getPrecipExponent() {
        return precipExponent;
    }

    private UncertaintyParameter getStartLossCoeff() {
        return startLossCoeff;
    }


    /**
     * Set the precision for all parameters in the loss method
     *
     * @param digits Number significant digits to display
     */
    @Override
    public synchronized void setPrecision(int digits) {
        // Applies the digits to the accumulated-loss value and the four exponential parameters,
        // then hands off to the superclass.
        if (accumulatedLossParam != null) {
            accumulatedLossParam.setPrecision(digits);
        }
        getInitialLoss().setPrecision(digits);
        getLossCoeffRatio().setPrecision(digits);
        getPrecipExponent().setPrecision(digits);
        getStartLossCoeff().setPrecision(digits);
        super.setPrecision(digits);
    }


    /**
     * Get a clone of the ParameterValue object converted to english units.
     *
     * @param value the parameter value object to clone and convert
     * @return clone of the ParameterValue with the hecdouble converted
     * to english units.
     */
    @Override
    public HecDouble convertToEnglish(ParameterValue value) {
        // Any value that is undefined, not tagged with unit system 2, or of another parameter type
        // comes back as an unchanged copy.
        HecDouble hec = new HecDouble(value.getHecDouble());
        if (value.getUnitSystem() == 2 && value.getHecDouble().isDefined()) {
            // The start loss coefficient carries units of (length/HR)^(1-x), so its conversion
            // factor depends on the current precipitation exponent x.
            if (value.getType().equals(ExponentialLossParameter.START_LOSS_COEFF)) {
                ParameterValue vP = getPrecipExponent().getValue();
                // Without a defined exponent no factor can be formed, so the value is returned as
                // is.
                if (!vP.isDefined()) {
                    return hec;
                }
                double x = vP.getHecDouble().value();
                // Divides by 25.4^(1-x): with x = 0.5 the factor is about 5.04, so 1.008 becomes
                // about 0.2.
                double english = value.getHecDouble().value() / Math.pow(25.4, 1.0 - x);
                // Digits are adjusted to the size of the converted number and then held between 0
                // and 9 by clampPrecision.
                int ddigits = NumberUtils.adjustPrecision(value.getHecDouble(), english);
                hec.set(english, clampPrecision(ddigits));

            } else if (value.getType().equals(ExponentialLossParameter.LOSS_COEFF_RATIO)) {
                double metric = value.getHecDouble().value();
                if (metric > 0) {
                    // The ratio converts by a power rather than a factor: 1.05 becomes 1.05^25.4,
                    // about 3.45. Values of zero or below are left unchanged.
                    double english = Math.pow(metric, 25.4);
                    int adjustedPrecision = value.getHecDouble().precision();
                    // A negative precision is passed through untouched; only non-negative
                    // precisions are recomputed.
                    if (adjustedPrecision >= 0) {
                        double log10Error = computeLogRatio(metric, english);
                        // With precision 3, metric 1.05 and english 3.453, the log ratio is about
                        // 1.92, so floor(3 - 1.92) = 1. The second bound is -floor(log10 3.453) =
                        // 0, so the larger value, 1, is kept.
                        adjustedPrecision = Math.max((int) Math.floor(adjustedPrecision - log10Error),
                                -(int) Math.floor(Math.log10(english)));
                        adjustedPrecision = clampPrecision(adjustedPrecision);
                    }
                    hec.set(english, adjustedPrecision);
                }
            }
        }
        return hec;
    }

    @Override
    public HecDouble convertToMetric(ParameterValue value) {
        HecDouble hec = new HecDouble(value.getHecDouble());
        // Mirror of convertToEnglish for values tagged with unit system 1; any other value is
        // returned as an unchanged copy.
        if (value.getUnitSystem() == 1 && value.getHecDouble().isDefined()) {
            if (value.getType().equals(ExponentialLossParameter.START_LOSS_COEFF)) {
                ParameterValue vP = getPrecipExponent().getValue();
                if (!vP.isDefined()) {
                    return hec;
                }
                double x = vP.getHecDouble().value();
                // Multiplies by 25.4^(1-x): with x = 0.5, 0.2 becomes about 1.008.
                double metric = value.getHecDouble().value() * Math.pow(25.4, 1.0 - x);
                int ddigits = NumberUtils.adjustPrecision(value.getHecDouble(), metric);
                hec.set(metric, clampPrecision(ddigits));

            } else if (value.getType().equals(ExponentialLossParameter.LOSS_COEFF_RATIO)) {
                double metric, english = value.getHecDouble().value();
                if (english > 0) {
                    // The exponent is 1/25.4, undoing convertToEnglish: 3.453 returns to about
                    // 1.05.
                    metric = Math.pow(english, 0.03937007874015748);
                    int adjustedPrecision = value.getHecDouble().precision();
                    if (adjustedPrecision >= 0) {
                        double log10Error = computeLogRatio(metric, english);
                        // With precision 1 and a log ratio of about 1.92, floor(2.92) + 1 = 3
                        // digits, which restores the 3 digits that convertToEnglish reduced to 1.
                        adjustedPrecision = clampPrecision((int) Math.floor(adjustedPrecision + log10Error) + 1);
                    }
                    hec.set(metric, adjustedPrecision);
                }
            }
        }
        return hec;
    }

    /**
     * Holds a digit count in 0..9: 12 becomes 9 and -2 becomes 0.
     */
    private static int clampPrecision(int adjustedPrecision) {
        int digits = 9;
        return Math.max(0, Math.min(digits, adjustedPrecision));
    }

    /**
     * Returns log10(25.4 · numerator / denominator); both converters pass the metric value as
     * denominator and the English value as numerator, and use the result to shift the precision.
     */
    private static double computeLogRatio(double denominator, double numerator) {
        return Math.log10(25.4 * numerator / denominator);
    }

    /**
     * Copy the values of another loss method into this one.
     *
     * @param parent The LossRateMethod to copy from.
     */
    @Override
    public synchronized void copyFrom(LossRateMethod parent) {
        // Copying happens only from another exponential method; any other source leaves this
        // object entirely unchanged, including the superclass state.
        if (parent.getLossMethod().equals(LossMethod.EXPONENTIAL)) {
            ExponentialLoss loss = (ExponentialLoss) parent;
            // Each value is read through the source's locked copy method and then applied through
            // the normal setter.
            setInitialLoss(loss.copyInitialLoss().getHecDouble());
            setLossCoeffRatio(loss.copyLossCoeffRatio().getHecDouble());
            setStartLossCoeff(loss.copyStartLossCoeff().getHecDouble());
            setPrecipExponent(loss.copyPrecipExponent().getHecDouble());
            // A scale is set only when it differs, because each scale setter calls markChanged.
            if (loss.initialLossScale != this.initialLossScale) {
                setInitialLossScale(loss.initialLossScale);
            }
            if (loss.precipExponentScale != this.precipExponentScale) {
                setPrecipExponentScale(loss.precipExponentScale);
            }
            if (loss.lossCoeffRatioScale != this.lossCoeffRatioScale) {
                setLossCoeffRatioScale(loss.lossCoeffRatioScale);
            }
            if (loss.startLossCoeffScale != this.startLossCoeffScale) {
                setStartLossCoeffScale(loss.startLossCoeffScale);
            }
            super.copyFrom(parent);
        }
    }

    /**
     * Apply a set of ParameterRecords from a basin file to this object.
     *
     * @param methodName Name of this loss method from the basin file.
     * @param records    List of ParameterRecords to apply.
     * @return an integer value for warning and error messages.
     */
    @Override
    public int applyRecords(String methodName, List<ParameterLine> records) {
        // The method kind is set from the record name first, so the check below compares the
        // active method with this one.
        setLossMethod(LossMethod.fromName(methodName));
        if (getActiveLossMethod().equals(getLossMethod())) {
            for (ParameterLine record : records) {
                if (record.done) {
                    continue;
                }
                // Inside the active method's block only three keys are consumed; every other
                // record is left for later readers.
                if (record.key.compareToIgnoreCase("Loss") == 0) {
                    record.done = true;
                } else if (record.key.equalsIgnoreCase("AccumulatedLoss")) {
                    record.done = true;
                    // The stored value is the record text itself; it reaches accumulatedLoss only
                    // through setUseAccumulatedLoss.
                    this.accumulatedLossParam.setValue(record.value, 2);
                } else if (record.key.compareToIgnoreCase("EndLoss") == 0) {
                    // EndLoss closes the block, so records after it are not examined.
                    record.done = true;
                    break;
                }
            }

            // Reading an accumulated-loss block always enables accumulated-loss use, even when no
            // AccumulatedLoss key was found.
            setAccumulatedLossEnabled(true);
        } else {
            // When another method is active, only the records shared by all loss methods are
            // applied.
            applyCommonRecords(records);
        }
        // Returns 0 on both paths; problems are not reported through the return value.
        return 0;
    }

    /**
     * This method writes the data for this ExponentialLoss method to a file in
     * basin file format.
     */
    @Override
    public int writeSummary(PrintWriter pw) {
        // A non-zero code from the superclass is passed back unchanged and nothing of this
        // method's own is written.
        int retVal = super.writeSummary(pw);
        if (retVal != 0) {
            return retVal;
        }
        // Writes the live running total, not the value read from the file.
        pw.println("    Accumulated Loss: " + this.accumulatedLoss);
        pw.println("  End Loss:");
        return 0;
    }

    /**
     * Saves information about this ExponentialLoss object into the provided
     * PropertyContainer object.
     *
     * @param parent Object containing information about this ModelElement object.
     */
    @Override
    public void saveState(PropertyContainer parent) {
        // The state map is attached to the parent container before it is filled.
        ParameterMap props = super.createStateMap();
        parent.add(props);

        DoubleProperty accumulatedLossProp = new DoubleProperty("AccumulatedLoss", this.accumulatedLoss);
        props.add(accumulatedLossProp);
    }

    /**
     * Loads the state of this ModelElement from a PropertyContainer containing
     * objects representing the data associated with this ModelElement to be loaded.
     *
     * @param parent PropertyContainer object representing the data associated with this
     *               ModelElement object to be loaded.
     */
    @Override
    public void loadState(PropertyContainer parent) {
        // When the map or the property is missing, the current total is kept.
        ParameterMap props = findStateMap(parent);
        if (props != null) {
            DoubleProperty accumulatedLossProp = (DoubleProperty) props.get("AccumulatedLoss");
            if (accumulatedLossProp != null) {
                this.accumulatedLoss = accumulatedLossProp.getValue();
            }
        }
    }

    /**
     * Checks this Loss Computation object for errors and returns the number
     * of errors encountered.
     *
     * @return int Number of errors
     */
    @Override
    public int validate() {
        // Each parameter adds at most one error: an undefined value is reported ahead of an
        // out-of-range one, and the two cases use different message codes.
        int errorCount = super.validate();

        // The element name is the only message argument for all eight messages.
        Object[] args = {element.getName()};


        ParameterValue meIni = getInitialLoss().getValue();
        if (!meIni.isDefined()) {
            addMessage(46000, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        } else if (meIni.getRangeStatus() != 0) {
            addMessage(46001, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }

        ParameterValue meSC = getStartLossCoeff().getValue();
        if (!meSC.isDefined()) {
            addMessage(46002, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        } else if (meSC.getRangeStatus() != 0) {
            addMessage(46003, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }

        ParameterValue meLCR = getLossCoeffRatio().getValue();
        if (!meLCR.isDefined()) {
            addMessage(46004, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        } else if (meLCR.getRangeStatus() != 0) {
            addMessage(46005, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }

        ParameterValue mePE = getPrecipExponent().getValue();
        if (!mePE.isDefined()) {
            addMessage(46006, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        } else if (mePE.getRangeStatus() != 0) {
            addMessage(46007, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }
        return errorCount;
    }

    /**
     * Computes derived values from parameter values, should be called before computing
     * loss.
     */
    @Override
    public void updateDerivedValues() {
        // Must run before computeLoss, which reads only the cached fields filled here, not the
        // parameters.
        super.updateDerivedValues();
        // The exponent is scaled before initialLossCoefficient is derived from it below, so the
        // scale reaches both uses.
        this.precipExponentValue = getPrecipExponent().getValue().getMetricValue().value();
        // 0 to 1 Adjust effect on precipExponent
        this.precipExponentValue *= this.precipExponentScale;

        this.lossCoeffRatioValue = getLossCoeffRatio().getValue().getMetricValue().value();
        // 0.95 to 3.0
        this.lossCoeffRatioValue *= this.lossCoeffRatioScale;
        // Adjust effect on lossCoeffRatio;

        this.initialLossValue = getInitialLoss().getValue().getMetricValue().value();
        // The coefficient 0.2 / 25.4^x is then taken from the scaled exponent: for x = 0.5 it is
        // 0.2 / 5.04, about 0.0397.
        this.initialLossValue *= this.initialLossScale;
        // Adjust effect on initialLoss;
        this.initialLossCoefficient = 0.2 / Math.pow(25.4, this.precipExponentValue);

        // The start loss coefficient is scaled last; no value derived here depends on it.
        this.startLossValue = getStartLossCoeff().getValue().getMetricValue().value();
        // 0 to 100
        this.startLossValue *= this.startLossCoeffScale;
    }


    @Override
    public void onParameterToggled(UncertaintyParameter parameter, boolean toggled) {
        // Only a toggle of the initial loss is forwarded; toggles of the other parameters are
        // ignored.
        if (parameter.getType() instanceof ExponentialLossParameter type) {
            switch (type) {
                case INITIAL_LOSS:
                    notifyInitialLossToggled(toggled);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void setUseAccumulatedLoss(boolean b) {
        // A request made while another loss method is active is downgraded to false after a
        // warning naming that method and the parent element.
        if (b && !getActiveLossMethod().equals(getLossMethod())) {

            Object[] args = new Object[2];
            args[0] = getActiveLossMethod().getName();
            args[1] = getParentElement().getName();
            addMessage(42561, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            b = false;
        }
        // The total is seeded from the basin-file value only when an initial condition is set; in
        // every other case it restarts at 0.0.
        if (b && isInitialConditionSet()) {
            this.accumulatedLoss = this.accumulatedLossParam.getMetricValue().value();
        } else {
            this.accumulatedLoss = 0.0;
        }
    }

    @Override
    public boolean isDirectRunoff() {
        return false;
    }

    /**
     * This method is used to write all parameter values required by the
     * corresponding native model.
     */
    @Override
    public synchronized int writeParameters(PrintWriter pw) {
        // A failure code from the superclass stops output before any exponential parameter is
        // printed.
        int retVal = super.writeParameters(pw);
        if (retVal != 0) {
            return retVal;
        }

        // Printed in a fixed order: exponent, initial loss, start coefficient, ratio;
        // getSerializableParameters uses the same order.
        getPrecipExponent().printTo(pw);
        getInitialLoss().printTo(pw);
        getStartLossCoeff().printTo(pw);
        getLossCoeffRatio().printTo(pw);

        return retVal;
    }

    /**
     * Apply a list of ParameterRecords to this exponential loss method.
     * <p/>
     * <p>Stops at the first unhandled record that is a component keyword.
     *
     * @param records Collection of ParameterRecords.
     * @return always false.
     */
    @Override
    public boolean applyRecords(List<ParameterLine> records) {
        for (ParameterLine record : records) {
            if (record.done) {
                continue;
            }

            // The record key is mapped to a parameter type; keys of other types fall into the
            // empty default branch.
            switch (ExponentialLossParameter.fromName(record.key)) {
                case INITIAL_LOSS  -> {
                    // Each matched value is parsed as text and assigned through the setter, which
                    // marks the record done.
                    setInitialLoss(UncertaintyParameter.parseHecDouble(record.value));
                    record.done = true;
                }
                case PRECIP_EXPONENT -> {
                    setPrecipExponent(UncertaintyParameter.parseHecDouble(record.value));
                    record.done = true;
                }
                case LOSS_COEFF_RATIO -> {
                    setLossCoeffRatio(UncertaintyParameter.parseHecDouble(record.value));
                    record.done = true;
                }
                case START_LOSS_COEFF -> {
                    setStartLossCoeff(UncertaintyParameter.parseHecDouble(record.value));
                    record.done = true;
                }
                case PERCENT_IMPERVIOUS -> {
                    setPercentImpervious(UncertaintyParameter.parseHecDouble(record.value));
                    record.done = true;
                }
                default -> {
                }
            }

            // An unmatched component keyword marks the start of another component, so the loop
            // stops there instead of consuming its records.
            if (!record.done && BasinModelReader.isComponentKeyword(record.key)) {
                break;
            }
        }
        // Always false, whatever was matched.
        return false;
    }

    /**
     * Loses by the exponential equations: in a step of the given hours the loss is
     * hours × k × (precip / hours)^exponent, no more than the precipitation.
     */
    @Override
    protected double computePerviousExcess(TimeStep step, double precip, double hours) {
        // Hours are passed as cp and precipitation as ca. With 4 mm of precipitation over 1 hour
        // and a loss rate of about 0.897, the excess is about 3.10.
        computeLoss(step.getEnd(), hours, precip);
        return precip - this.rate;
    }

    /** @return a copy of the loss coefficient ratio */
    public ParameterValue getLossCoefficientRatio() {
        return copyLossCoeffRatio();
    }

    /** @return a copy of the start loss coefficient */
    public ParameterValue getStartLossCoefficient() {
        return copyStartLossCoeff();
    }

    /** @param value the loss coefficient ratio as text @return the result code of the assignment */
    public int setLossCoefficientRatio(String value) {
        // Returns the assignment result code of the string setter unchanged.
        return setLossCoeffRatioByName(value);
    }

    /** @param value the start loss coefficient as text @return the result code of the assignment */
    public int setStartLossCoefficient(String value) {
        return setStartLossCoeffByName(value);
    }

    public ParameterValue copyInitialLoss() {
        // The copy is built while parameterLock is held, so it is never taken during a concurrent
        // assignment that also holds the lock.
        parameterLock.lock();
        try {
            return new ParameterValue(getInitialLoss().getValue());
        } finally {
            parameterLock.unlock();
        }
    }

    public ParameterValue copyLossCoeffRatio() {
        parameterLock.lock();
        try {
            return new ParameterValue(getLossCoeffRatio().getValue());
        } finally {
            parameterLock.unlock();
        }
    }

    public ParameterValue copyPrecipExponent() {
        parameterLock.lock();
        try {
            return new ParameterValue(getPrecipExponent().getValue());
        } finally {
            parameterLock.unlock();
        }
    }

    public ParameterValue copyStartLossCoeff() {
        parameterLock.lock();
        try {
            return new ParameterValue(getStartLossCoeff().getValue());
        } finally {
            parameterLock.unlock();
        }
    }

    public int setInitialLossByName(String value) {
        // Every value setter below goes through the shared assignment helpers, which supply the
        // returned result code.
        return assignParameterString(getInitialLoss(), value);
    }

    public int setInitialLoss(HecDouble value) {
        return assignParameterValue(getInitialLoss(), value);
    }

    public int setLossCoeffRatioByName(String value) {
        return assignParameterString(getLossCoeffRatio(), value);
    }

    public int setLossCoeffRatio(HecDouble value) {
        return assignParameterValue(getLossCoeffRatio(), value);
    }

    public int setPrecipExponentByName(String value) {
        return assignParameterString(getPrecipExponent(), value);
    }

    public int setPrecipExponent(HecDouble value) {
        return assignParameterValue(getPrecipExponent(), value);
    }

    public int setStartLossCoeffByName(String value) {
        return assignParameterString(getStartLossCoeff(), value);
    }

    public int setStartLossCoeff(HecDouble value) {
        return assignParameterValue(getStartLossCoeff(), value);
    }

    /**
     * Each scale setter calls markChanged; the new scale takes effect in computation only after
     * the next updateDerivedValues.
     */
    public void setInitialLossScale(double value) {
        this.initialLossScale = value;
        markChanged();
    }

    void setPrecipExponentScale(double value) {
        this.precipExponentScale = value;
        markChanged();
    }

    void setLossCoeffRatioScale(double value) {
        this.lossCoeffRatioScale = value;
        markChanged();
    }

    void setStartLossCoeffScale(double value) {
        this.startLossCoeffScale = value;
        markChanged();
    }

    @Override
    protected void notifyParameterChanged(Parameter<?> parameter) {
        // Fires the general event first, then the per-parameter callbacks.
        super.fireParameterChanged(parameter);
        List<?> listeners;
        // The listener list is snapshotted under its lock, so callbacks can add or remove
        // listeners without disturbing the iteration.
        synchronized (listenerList) {
            listeners = new ArrayList<>(listenerList);
        }

        // The parameter's data and type must be a ParameterValue and an ExponentialLossParameter;
        // otherwise these casts throw.
        final ParameterValue pv = new ParameterValue((ParameterValue) parameter.getData());
        final ExponentialLossParameter type = (ExponentialLossParameter) parameter.getType();

        // Every exponential listener receives the same ParameterValue built once above; other
        // listener kinds are skipped, and scale-factor types reach the empty default branch.
        listeners.stream().filter(ExponentialLossListener.class::isInstance)
                .map(ExponentialLossListener.class::cast)
                .forEach(listener -> {
                    switch (type) {
                        case INITIAL_LOSS -> {
                            listener.onInitialLoss(pv);
                        }
                        case PRECIP_EXPONENT -> {
                            listener.onPrecipExponent(pv);
                        }
                        case LOSS_COEFF_RATIO -> {
                            listener.onLossCoeffRatio(pv);
                        }
                        case START_LOSS_COEFF -> {
                            listener.onStartLossCoeff(pv);
                        }
                        case PERCENT_IMPERVIOUS -> {
                            listener.onPercentImpervious(pv);
                        }
                        default -> {
                        }
                    }
                });
    }


    @Override
    protected void onParameterAdded(Parameter<?> parameter) {

    }

    @Override
    protected void onParameterRemoved(Parameter<?> parameter) {

    }

    /**
     * Gets the current baseflow in metric units.
     */
    @Override
    public double getBaseFlow() {
        return 0;
    }

    /**
     * Gets the current recession flow in metric units.
     */
    @Override
    public double getRecessionFlow() {
        return 0;
    }

    /**
     * Gets the current depth limit in metric units.
     */
    @Override
    public double getDepthLimit() {
        return 0;
    }

    @Override
    public double getCapacity() {
        return 0;
    }

    /**
     * Reset the current volume to zero.
     */
    @Override
    public void resetVolume() {
        // The volume is the sum of per-step rates added by accumulateVolume since the last reset.
        this.volume = 0;
    }

    /**
     * Add the current rate to the accumulated volume.
     */
    @Override
    public void accumulateVolume() {
        this.volume += this.rate;
    }

    /**
     * Store the current volume in the volume time series.
     *
     * @param timeStep Current time step
     */
    @Override
    public void storeOutput(TimeStep timeStep) {
        // Stores whatever volume has been summed so far for the given step.
        getVolumeSeries().store(timeStep, this.volume);
    }

    @Override
    public void saveAccumulatedLoss() {
        // Snapshots the running total; both restoreAccumulatedLoss and resetAccumulatedLoss return
        // to this value.
        this.savedAccumulatedLoss = this.accumulatedLoss;
    }

    @Override
    public void restoreAccumulatedLoss() {
        this.accumulatedLoss = this.savedAccumulatedLoss;
    }

    @Override
    public void resetAccumulatedLoss() {
        this.accumulatedLoss = this.savedAccumulatedLoss;
    }

    @Override
    public boolean supportsIncrements() {
        // Reports that increments are supported; computeRate and onTimeStep in this class do
        // nothing.
        return true;
    }

    @Override
    public void onTimeStep(double timeStepMin) {

    }

    @Override
    public int computeRate(double intensity, double excess) {
        return 0;
    }

    /**
     * Computes the loss for the current interval and adds it to the accumulated loss.
     * The loss never exceeds {@code ca}.
     */
    @Override
    public int computeLoss(LocalDateTime t, double cp, double ca) {
        // f is the loss accumulated before this step, cp the step length in hours, ca the
        // precipitation. Example: start 0.5, ratio 2.0, f = 10, initial loss 20, x = 0.5, cp = 1,
        // ca = 4 gives a rate of about 0.897.
        double f = this.accumulatedLoss;
        if (ca > 0) {
            // The start coefficient decays by the ratio for every 10 units of accumulated loss:
            // 0.5 / 2^(0.1·10) = 0.25.
            double earlyLoss = this.startLossValue / Math.pow(this.lossCoeffRatioValue, 0.1 * f);

            double critLoss;
            // The extra term applies only while f is below the initial loss and fades
            // quadratically to zero at it: (1 - 10/20)^2 · 0.0397 · 20 is about 0.198.
            if (f < this.initialLossValue) {
                critLoss = Math.pow(1. - (f / this.initialLossValue), 2)
                        * this.initialLossCoefficient * this.initialLossValue;
                earlyLoss += critLoss;
            }
            // With earlyLoss about 0.448: 1 · 0.448 · (4/1)^0.5 gives about 0.897. cp must be
            // non-zero here because ca is divided by it.
            this.rate = cp * earlyLoss * Math.pow(ca / cp, this.precipExponentValue);
            // The loss in a step is capped at the precipitation, so the excess is never negative.
            if (this.rate > ca) {
                this.rate = ca;
            }
            // The capped loss is what gets added, so the total grows by at most the precipitation
            // of each step.
            this.accumulatedLoss += this.rate;
        } else {
            // A step with no positive precipitation loses nothing and leaves the running total
            // unchanged.
            this.rate = 0.0;
        }

        return 0;
    }

    @Override
    public int resetTimeStep(double dt) {
        // Only the per-step rate is cleared; the running total and the volume keep their values.
        this.stepRate = 0.0;
        return 0;
    }


    @Override
    public int setParameterValue(Parameter<?> param, HecDouble value) {
        // Returns 1 when this method took the value and 0 when the ordinal or the parameter type
        // does not match.
        int count = 0;
        if (getOrdinal() == param.getOrdinal()
                && param.getType() instanceof ExponentialLossParameter type) {
            switch (type) {
                case INITIAL_LOSS -> {
                    setInitialLoss(value);
                    ++count;
                    break;
                }
                case PRECIP_EXPONENT -> {
                    setPrecipExponent(value);
                    ++count;
                    break;
                }
                case LOSS_COEFF_RATIO -> {
                    setLossCoeffRatio(value);
                    ++count;
                    break;
                }
                case START_LOSS_COEFF -> {
                    setStartLossCoeff(value);
                    ++count;
                    break;
                }
                case PERCENT_IMPERVIOUS -> {
                    setPercentImpervious(value);
                    ++count;
                    break;
                }
                case INITIAL_LOSS_SF -> {
                    // Scale-factor types take only the numeric part of the value as a plain
                    // multiplier; its precision is dropped.
                    setInitialLossScale(value.value());
                    ++count;
                }
                case PRECIP_EXPONENT_SF -> {
                    setPrecipExponentScale(value.value());
                    ++count;
                }
                case LOSS_COEFF_RATIO_SF -> {
                    setLossCoeffRatioScale(value.value());
                    ++count;
                }
                case START_LOSS_COEFF_SF -> {
                    setStartLossCoeffScale(value.value());
                    ++count;
                }
                default -> {
                    // Any other exponential type raises an IllegalArgumentException instead of
                    // returning 0.
                    throw new IllegalArgumentException("parameter type = " + type);
                }
            }
        }
        return count;
    }


    @Override
    public ParameterValue getParameterValue(Parameter<?> param) {
        // An empty value is returned when the parameter belongs to another ordinal or is not an
        // exponential parameter.
        ParameterValue value = new ParameterValue();
        if (getOrdinal() == param.getOrdinal()
                && param.getType() instanceof ExponentialLossParameter type) {
            // Scale-factor types have no stored value here and throw.
            value = switch (type) {
                case INITIAL_LOSS -> copyInitialLoss();
                case PRECIP_EXPONENT -> copyPrecipExponent();
                case LOSS_COEFF_RATIO -> copyLossCoeffRatio();
                case START_LOSS_COEFF -> copyStartLossCoeff();
                case PERCENT_IMPERVIOUS -> copyPercentImpervious();
                default -> throw new IllegalArgumentException("parameter type = " + type);
            };
        }
        return value;
    }


    @Override
    public ParameterOwner findOwner(UncertaintyParameter p) {
        // null tells the caller that this method does not own the parameter.
        ExponentialLoss owner = null;
        if (getOrdinal() == p.getOrdinal()
                && p.getType() instanceof ExponentialLossParameter) {
            owner = this;
        }
        return owner;
    }


    @Override
    public void setTimeSubdivision(int precision) {
        // The same argument also becomes the display precision of the four exponential parameters.
        super.setTimeSubdivision(precision);
        getInitialLoss().setPrecision(precision);
        getPrecipExponent().setPrecision(precision);
        getLossCoeffRatio().setPrecision(precision);
        getStartLossCoeff().setPrecision(precision);
    }


    @Override
    public java.util.List<UncertaintyParameter> getInputParameters() {
        // getInputParameters, getOutputParameters and getDisplayParameters each return a new list
        // of the same four live parameters.
        java.util.List<UncertaintyParameter> parameterList = new ArrayList<>();
        parameterList.add(getInitialLoss());
        parameterList.add(getPrecipExponent());
        parameterList.add(getLossCoeffRatio());
        parameterList.add(getStartLossCoeff());
        return parameterList;
    }

    /**
     * Returns the output parameters of this loss method.
     *
     * @return List of the exponential loss parameters.
     */
    @Override
    public java.util.List<UncertaintyParameter> getOutputParameters() {
        java.util.List<UncertaintyParameter> parameterList = new ArrayList<>();
        parameterList.add(getInitialLoss());
        parameterList.add(getPrecipExponent());
        parameterList.add(getLossCoeffRatio());
        parameterList.add(getStartLossCoeff());
        return parameterList;
    }

    /**
     * Returns a list of all parameters supported by this model element.
     *
     * @return List of {@link Parameter}
     * representing all parameters supported by this model element.
     */
    @Override
    public java.util.List<Parameter<?>> getAllParameters() {
        // Unlike those lists, this one ends with the common parameter from the superclass.
        java.util.List<Parameter<?>> parameterList = new ArrayList<>();
        parameterList.add(getInitialLoss());
        parameterList.add(getPrecipExponent());
        parameterList.add(getLossCoeffRatio());
        parameterList.add(getStartLossCoeff());
        parameterList.add(getCommonParameter());
        return parameterList;
    }

    /**
     * Returns a list of parameters that are a displayed in a table for viewing.
     *
     * @return List of {@link UncertaintyParameter}
     * to be displayed.
     */
    @Override
    public List<UncertaintyParameter> getDisplayParameters() {
        List<UncertaintyParameter> parameterList = new ArrayList<>();
        parameterList.add(getInitialLoss());
        parameterList.add(getPrecipExponent());
        parameterList.add(getLossCoeffRatio());
        parameterList.add(getStartLossCoeff());
        return parameterList;

    }

    /**
     * Get list of {@link Parameter} to be serialized.
     */
    @JsonIgnore
    @Override
    public List<Parameter<?>> getSerializableParameters() {
        // The superclass entries come first, followed by the four parameters in the
        // writeParameters order.
        List<Parameter<?>> parameterList = new ArrayList<>(super.getSerializableParameters());
        parameterList.add(getPrecipExponent());
        parameterList.add(getInitialLoss());
        parameterList.add(getStartLossCoeff());
        parameterList.add(getLossCoeffRatio());
        // The result is an unmodifiable copy, so callers cannot add to it.
        return List.copyOf(parameterList);
    }

    @Override
    public ParameterLimits createParameterEditor(UncertaintyParameter parameter) {
        final ParameterLimits parameterEditor;
        // The editor starts from the value returned by getParameterValue, so a parameter of
        // another ordinal yields an editor over an empty value.
        ParameterValue pv = getParameterValue(parameter);
        parameterEditor = new ParameterLimits(pv);

        if (parameter.getType() instanceof ExponentialLossParameter type) {
            switch (type) {
                // Three types step by 0.001 and the ratio by 0.275, each with 3 digits.
                case INITIAL_LOSS, PRECIP_EXPONENT, START_LOSS_COEFF ->
                        parameterEditor.setIncrement(0.001, 3);
                case LOSS_COEFF_RATIO -> parameterEditor.setIncrement(0.275, 3);
                // Any other exponential type throws; parameters of non-exponential types keep the
                // editor without an increment.
                default -> throw new IllegalArgumentException("parameter type = " + type);
            }
        }
        return parameterEditor;
    }

    @Override
    public java.util.List<UncertaintyParameter> getScaleFactorParameters() {
        java.util.List<UncertaintyParameter> parameterList = new ArrayList<>();
        // New scale-factor parameters are created on each call; they are not the scale fields of
        // this instance.
        parameterList.add(ParameterFactory.create(ExponentialLossParameter.INITIAL_LOSS_SF));
        parameterList.add(ParameterFactory.create(ExponentialLossParameter.LOSS_COEFF_RATIO_SF));
        parameterList.add(ParameterFactory.create(ExponentialLossParameter.PRECIP_EXPONENT_SF));
        parameterList.add(ParameterFactory.create(ExponentialLossParameter.START_LOSS_COEFF_SF));
        return parameterList;
    }

    public static Parameter<?> findParameter(final String name, final int ordinal) {
        // Only the five defaults are searched; a match is returned as a new copy carrying the
        // given ordinal.
        for (Parameter<?> parameter : DEFAULT_PARAMETERS) {
            if (parameter.getName().equalsIgnoreCase(name) && parameter instanceof UncertaintyParameter) {
                return new UncertaintyParameter((UncertaintyParameter) parameter, ordinal);
            }
        }
        // Scale-factor names are not among the defaults, so they end up here as well.
        throw new IllegalArgumentException(name + " is not a valid ExponentialLoss parameter");
    }
}
