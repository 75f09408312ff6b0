/*
 * Holds the inputs of a post-fire debris-flow erosion method for one subbasin and turns runoff
 * events into per-event erosion amounts. Each instance keeps its own UncertaintyParameter copies
 * of static templates. Numeric values arrive through string setters, private HecDouble setters,
 * the generic Parameter interface or file lines in assignSizes, and all of them end in
 * trySetString or trySetDouble. Before a run, addTotals checks the inputs. updateStores then
 * caches SI values and, for the PAK_LEE fire factor type, builds a BurnSeverityModel;
 * getSegmentCount afterwards walks RunoffEvent.create output through calculateFireIncrement. Fire
 * factor type and burn date changes reset and notify listeners directly.
 */
package hms.model.basin.erosion;

import hec.heclib.util.HecDouble;

import hms.UnitDimension;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessagePoster;
import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.SamplerParameter;
import hms.model.UncertaintyParameter;
import hms.model.basin.Subbasin;
import hms.model.project.AbstractComputeRun;
import hms.util.DateTimes;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.text.NumberFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Serves both as an ErosionModel (validation, run-time computation, report and file reading) and
 * as a ParameterHolder (generic get and set by Parameter). Most typed accessors are synchronized
 * on the instance; setDoubleValue and getValue are not, but they only reach synchronized setters
 * and getters.
 */
public class MsdpmDebrisFlow extends ErosionModel implements ParameterHolder {

    private static final UncertaintyParameter concentrationExponentParam;
    private static final UncertaintyParameter flowRateThresholdParam;
    private static final UncertaintyParameter transpositionFactorParam;
    private static final UncertaintyParameter reliefRatioParam;
    private static final UncertaintyParameter fireFactorParam;
    private static final UncertaintyParameter percentBurnParam;
    private static final UncertaintyParameter minimumRainfallParam;
    private static final UncertaintyParameter rainfallIntensityParam;
    private static final SamplerParameter gradationCurveParam;
    /**
     * Templates in a fixed order that createParameter searches by name; getItems lists the live
     * parameters in a different order.
     */
    private static final List<Parameter<?>> parameterDefinitions;

    static {
        // Each template pairs an SI unit label with an English one; constructors here and
        // createParameter build per-instance parameters from these templates through copy
        // constructors.
        concentrationExponentParam = new UncertaintyParameter(ParameterType.CONCENTRATION_EXPONENT,
            new ParameterValue(0.1,
                10.0,
                2,
                UnitDimension.NON_DIMENSIONAL,
                "",
                ""));

        flowRateThresholdParam = new UncertaintyParameter(ParameterType.FLOW_RATE_THRESHOLD,
            new ParameterValue(0.001,
                1000.0,
                2,
                UnitDimension.VOLUME_SMALL,
                "M3/S",
                "CFS"));

        transpositionFactorParam = new UncertaintyParameter(ParameterType.TRANSPOSITION_FACTOR,
            new ParameterValue(0.01,
                100.0,
                2,
                UnitDimension.NON_DIMENSIONAL,
                "",
                ""));

        reliefRatioParam = new UncertaintyParameter(ParameterType.RELIEF_RATIO,
            new ParameterValue(0.01,
                700.0,
                2,
                UnitDimension.OTHER_DIMENSION,
                "M/KM",
                "FT/MI"));

        fireFactorParam = new UncertaintyParameter(ParameterType.FIRE_FACTOR,
            new ParameterValue(1.0,
                10.0,
                2,
                UnitDimension.NON_DIMENSIONAL,
                "",
                ""));

        percentBurnParam = new UncertaintyParameter(ParameterType.PERCENT_BURN,
            new ParameterValue(-0.01,
                100.0,
                2,
                UnitDimension.NON_DIMENSIONAL,
                "%",
                "%"));

        minimumRainfallParam = new UncertaintyParameter(ParameterType.MINIMUM_RAINFALL,
            new ParameterValue(0.0,
                500.0,
                2,
                UnitDimension.LENGTH_SHORT,
                "MM",
                "IN"));

        rainfallIntensityParam = new UncertaintyParameter(ParameterType.RAINFALL_INTENSITY,
            new ParameterValue(0.0,
                500.0,
                2,
                UnitDimension.LENGTH_SHORT,
                "MM/HR",
                "IN/HR"));

        // The gradation curve carries no number: setStringValue hands its text to appendLog, and
        // setDoubleValue and assignSizes reject its type.
        gradationCurveParam = new SamplerParameter(ParameterType.GRADATION_CURVE);

        parameterDefinitions = new ArrayList<>();

        parameterDefinitions.add(concentrationExponentParam);
        parameterDefinitions.add(flowRateThresholdParam);
        parameterDefinitions.add(transpositionFactorParam);
        parameterDefinitions.add(reliefRatioParam);
        parameterDefinitions.add(fireFactorParam);
        parameterDefinitions.add(percentBurnParam);
        parameterDefinitions.add(minimumRainfallParam);
        parameterDefinitions.add(rainfallIntensityParam);
        parameterDefinitions.add(gradationCurveParam);
    }

    public MsdpmDebrisFlow(final Subbasin subbasin) {
        super(subbasin);

        // Passed as the second constructor argument to most of the per-instance parameters below.
        final int segmentCount = subbasin.getSegmentCount();

        flowRateThreshold = new UncertaintyParameter(flowRateThresholdParam);
        flowRateThreshold.setPrecision(2);
        // Default threshold of 0.03 at three digits. addTotals checks it, in CFS, against 0.035.
        flowRateThreshold.setHecDouble(new HecDouble(0.03, 3));
        flowRateThreshold.setPrecision(segmentCount);

        transpositionFactor = new UncertaintyParameter(transpositionFactorParam, segmentCount);
        // The transposition factor is the last multiplier in calculateFireIncrement, so the
        // default of 1 leaves the erosion estimate unscaled.
        transpositionFactor.setHecDouble(new HecDouble(1., 1));

        reliefRatio = new UncertaintyParameter(reliefRatioParam, segmentCount);
        fireFactor = new UncertaintyParameter(fireFactorParam, segmentCount);
        percentBurn = new UncertaintyParameter(percentBurnParam, segmentCount);

        minimumRainfall = new UncertaintyParameter(minimumRainfallParam, segmentCount);
        rainfallIntensity = new UncertaintyParameter(rainfallIntensityParam, segmentCount);

        concentrationExponent = new UncertaintyParameter(concentrationExponentParam, segmentCount);

        gradationCurve = new SamplerParameter(gradationCurveParam);

        // With UNSPECIFIED, addTotals reports error 46614 and calculateFireIncrement throws, so a
        // type must be chosen before a run.
        fireFactorType = FireFactorType.UNSPECIFIED;

        // With PAK_LEE, addTotals reports 46604 until a burn date is set.
        burnDate = null;
    }

    // copy-constructor
    public MsdpmDebrisFlow(final MsdpmDebrisFlow other, final Subbasin subbasin) {
        // Every parameter is rebuilt through its copy constructor, and the LocalDate burn date is
        // immutable, so the reference can be shared. The cached values from updateStores are not
        // copied, so updateStores must run on the copy before it computes anything.
        super(other, subbasin);

        flowRateThreshold = new UncertaintyParameter(other.flowRateThreshold);
        transpositionFactor = new UncertaintyParameter(other.transpositionFactor);
        reliefRatio = new UncertaintyParameter(other.reliefRatio);
        percentBurn = new UncertaintyParameter(other.percentBurn);
        fireFactor = new UncertaintyParameter(other.fireFactor);
        minimumRainfall = new UncertaintyParameter(other.minimumRainfall);
        rainfallIntensity = new UncertaintyParameter(other.rainfallIntensity);
        concentrationExponent = new UncertaintyParameter(other.concentrationExponent);
        gradationCurve = new SamplerParameter(other.gradationCurve);
        burnDate = other.getBurnDate();
        fireFactorType = other.getFireFactorType();
    }

    private final UncertaintyParameter concentrationExponent;
    private final UncertaintyParameter flowRateThreshold;
    private final UncertaintyParameter transpositionFactor;
    private final UncertaintyParameter reliefRatio;
    private final UncertaintyParameter fireFactor;
    private final UncertaintyParameter percentBurn;
    private final UncertaintyParameter minimumRainfall;
    private final UncertaintyParameter rainfallIntensity;
    private final SamplerParameter gradationCurve;

    /**
     * May be null; only the PAK_LEE branches of addTotals and updateStores read it.
     */
    private LocalDate burnDate;
    private FireFactorType fireFactorType;

    // Values computed in updateStores

    private double basinFactor;
    /**
     * Together with basinFactor above, these are cached by updateStores and read by
     * calculateFireIncrement, so updateStores must run before getSegmentCount. basinFactor is 100
     * times the SI area, e.g. an area of 2 gives 200.
     */
    private double reliefValue;
    private double minimumRainfallValue;
    private double rainfallIntensityValue;
    /**
     * Built only for PAK_LEE; it stays null, or keeps a model from an earlier call, for other
     * types, and calculateFireIncrement reads it only in its PAK_LEE branch.
     */
    private BurnSeverityModel erosionModel;  // Pak-Lee

    // ErosionModel Implementation

    @Override
    public ErosionMethod getErosionMethod() {
        return ErosionMethod.MSDPM;
    }

    @Override
    public void setTimeStep(final int timeStep) {
        // Only these four parameters take the time step as their precision; the other four keep
        // what the constructor gave them.
        flowRateThreshold.setPrecision(timeStep);
        reliefRatio.setPrecision(timeStep);
        minimumRainfall.setPrecision(timeStep);
        rainfallIntensity.setPrecision(timeStep);
    }

    @Override
    public synchronized void copyFrom(final ErosionModel erosionModel) {
        // Other erosion methods are ignored. The gradation curve is not copied.
        if (erosionModel instanceof MsdpmDebrisFlow) {
            final MsdpmDebrisFlow debrisFlow = (MsdpmDebrisFlow) erosionModel;
            // The type goes first; setFireFactorType returns at once when the type already
            // matches, so an equal type sends no notifications.
            setFireFactorType(debrisFlow.getFireFactorType());

            // The burn date notifies listeners if it changes. The remaining values
            // go through trySetDouble.
            setBurnDate(debrisFlow.getBurnDate());
            // Each value goes through a private HecDouble setter, so copying uses the same
            // trySetDouble path as file loading and setDoubleValue.
            setPercentBurnValue(debrisFlow.getPercentBurn().toHecDouble());
            setFlowRateThresholdValue(debrisFlow.getFlowRateThreshold().toHecDouble());
            // isDebrisFlowMethod returns the fire factor value, so this line copies the fire
            // factor.
            setFireFactorValue(debrisFlow.isDebrisFlowMethod().toHecDouble());
            setMinimumRainfallValue(debrisFlow.getMinimumRainfall().toHecDouble());
            setRainfallIntensityValue(debrisFlow.getRainfallIntensity().toHecDouble());
            setReliefRatioValue(debrisFlow.getReliefRatio().toHecDouble());
            setTranspositionFactorValue(debrisFlow.getTranspositionFactor().toHecDouble());
            // getRate returns the concentration exponent.
            setConcentrationExponentValue(debrisFlow.getRate().toHecDouble());
        }
    }

    @Override
    public int assignSizeClasses(final List<ParameterLine> parameterValues) {
        // Returns 0 without reading the lines.
        return 0;
    }

    @Override
    public int addTotals(final MessagePoster messagePoster) {
        // Starts from the base class count and adds one for each failed check below; the area
        // warning does not add to it.
        int totalErrors = super.addTotals(messagePoster);

        // check parameters and process any error messages
        final Object[] subbasinName = new Object[]{getModel().getName()};

        // The area is checked in display units. A value outside 0.1 to 3.0 only posts warning
        // 46600; an area of 4.2, for example, is reported as 4.2, formatted to at most two
        // decimals.
        final double area = getModel().getArea().getDisplayValue().value();
        if (area < 0.1 || area > 3.0) {
            final NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setMaximumFractionDigits(2);
            messagePoster.postMessage(46600,
                new Object[]{
                    getModel().getName(),
                    numberFormat.format(area)
                },
                ErrorLevel.WARNING,
                ErrorDestination.DISPLAYLIST);
        }

        // Each required parameter has two codes: one when it is not specified and one when
        // validate returns non-zero. The else-if means only the first failure is counted.
        final ParameterValue transposition = getTranspositionFactor();
        if (!transposition.isSpecified()) {
            messagePoster.postMessage(46602, subbasinName, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            totalErrors++;
        } else if (transposition.validate() != 0) {
            messagePoster.postMessage(46603, subbasinName, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            totalErrors++;
        }

        // Only the inputs of the chosen type are checked: USER_SPECIFIED checks the fire factor,
        // and PAK_LEE checks the burn date and percent burn.
        switch (getFireFactorType()) {
            case USER_SPECIFIED: {
                final ParameterValue value = isDebrisFlowMethod();
                if (!value.isSpecified()) {
                    getModel().postMessage(46615, subbasinName, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    totalErrors++;
                } else if (value.validate() != 0) {
                    getModel().postMessage(46616, subbasinName, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    totalErrors++;
                }
                break;
            }
            case PAK_LEE: {
                final LocalDate burnDate = getBurnDate();
                if (burnDate == null) {
                    messagePoster.postMessage(46604, subbasinName, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    totalErrors++;
                } else {
                    // check burn date
                    final AbstractComputeRun computeRun = getProject();
                    // Without a compute run there is no start time, so the date-order check is
                    // skipped.
                    if (computeRun != null) {
                        final LocalDateTime simulationStart = computeRun.getStartTime();
                        // The burn date counts from midnight. A burn on the simulation's start day
                        // never fails this check, while a burn on the following day always does,
                        // whatever the start hour.
                        if (burnDate.atStartOfDay().isAfter(simulationStart)) {
                            final Object[] args = new Object[]{
                                DateTimes.formatLocalDate(burnDate),
                                getModel().getName(),
                                DateTimes.formatDateTime(simulationStart)
                            };
                            messagePoster.postMessage(46617, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                            totalErrors++;
                        }
                    }
                }

                // check percent burned
                final ParameterValue percentBurned = getPercentBurn();
                // Percent burn is required only for PAK_LEE, where updateStores turns it into a
                // fraction.
                if (!percentBurned.isSpecified()) {
                    messagePoster.postMessage(46605, subbasinName, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    totalErrors++;
                } else if (percentBurned.validate() != 0) {
                    messagePoster.postMessage(46606, subbasinName, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    totalErrors++;
                }
                break;
            }
            case UNSPECIFIED: {
                getModel().postMessage(46614, subbasinName, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                totalErrors++;
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown fire factor type: " + getFireFactorType());
        }

        final ParameterValue reliefRatio = getReliefRatio();
        if (!reliefRatio.isSpecified()) {
            messagePoster.postMessage(46607, subbasinName, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            totalErrors++;
        } else if (reliefRatio.validate() != 0) {
            messagePoster.postMessage(46608, subbasinName, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            totalErrors++;
        }

        final ParameterValue rainfallIntensity = getRainfallIntensity();
        if (!rainfallIntensity.isSpecified()) {
            messagePoster.postMessage(46611, subbasinName, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            totalErrors++;
        } else if (rainfallIntensity.validate() != 0) {
            messagePoster.postMessage(46612, subbasinName, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            totalErrors++;
        }

        final ParameterValue minimumRainfall = getMinimumRainfall();
        if (!minimumRainfall.isSpecified()) {
            messagePoster.postMessage(46609, subbasinName, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            totalErrors++;
        } else if (minimumRainfall.validate() != 0) {
            messagePoster.postMessage(46610, subbasinName, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            totalErrors++;
        }

        // check flow rate threshold; 0.035 CFS is about 0.001 M3/S, the least valid threshold
        final ParameterValue flowRateThreshold = getFlowRateThreshold();
        if (!flowRateThreshold.isSpecified()) {
            getModel().postMessage(46618, subbasinName, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            totalErrors++;
        } else if (flowRateThreshold.validate() != 0) {
            getModel().postMessage(46619, subbasinName, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            totalErrors++;
        } else if (flowRateThreshold.getEnglishValue().value() < 0.035) {
            getModel().postMessage(46619, subbasinName, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            totalErrors++;
        }

        return totalErrors;
    }

    @Override
    public void updateStores() {
        super.updateStores();

        // The SI area is scaled by 100; e.g. 0.5 gives 50, which calculateFireIncrement raises to
        // the power 1.023.
        basinFactor = 100. * getModel().getArea().getSiValue().value();
        reliefValue = reliefRatio.getValue().getSiValue().value();
        // For PAK_LEE, every call builds a new BurnSeverityModel from the current burn date and
        // percent burn.
        if (getFireFactorType().equals(FireFactorType.PAK_LEE)) {
            final LocalDate burnDate = getBurnDate();
            // For example, 40 percent becomes 0.4.
            final double percentBurned = percentBurn.getValue().doubleValue() / 100.;  // convert to fraction
            erosionModel = new BurnSeverityModel(burnDate, percentBurned);
        }

        // The thresholds are cached in SI units for the strict comparisons in
        // calculateFireIncrement.
        minimumRainfallValue = getMinimumRainfall().getSiValue().value();
        rainfallIntensityValue = getRainfallIntensity().getSiValue().value();
    }

    @Override
    public void setActive(final boolean active) {
    }

    @Override
    public int getSegmentCount() {
        int segmentCount = 0;

        final Subbasin subbasin = getModel();
        // Events are built from the subbasin with the flow rate threshold. An empty list only
        // posts note 46613, and the loop and computeErosionPeriods then see no events.
        final List<RunoffEvent> basinElements = RunoffEvent.create(subbasin, getFlowRateThreshold());
        if (basinElements.size() == 0) {
            ErrorProcessor.notifyError(46613,
                new Object[]{subbasin.getName()},
                ErrorLevel.NOTE,
                ErrorDestination.DISPLAYLIST);
        }

        // Counts the events so far whose erosion was positive; the PAK_LEE branch passes it to
        // BurnSeverityModel.getFireFactor.
        int burnPeriod = 0;

        // Evaluate each element
        for (final RunoffEvent basinElement : basinElements) {
            // Each event sees the count from before it, so the first eroding event gets 0 and the
            // second gets 1; events with zero erosion do not advance the count.
            final double erosionRateValue = calculateFireIncrement(basinElement, burnPeriod);

            if (erosionRateValue > 0.0) {
                ++burnPeriod;
            }

            // Overwrites the event's volume with the erosion estimate before computeErosionPeriods
            // reads the list.
            basinElement.volume = erosionRateValue;
        }

        computeErosionPeriods(basinElements);

        return segmentCount;
    }

    /**
     * Chooses a fire factor for the event, then applies the threshold rule. Both thresholds are
     * strict, so an intensity exactly equal to rainfallIntensityValue gives 0.
     */
    private double calculateFireIncrement(final RunoffEvent basinElement, final int burnPeriod) {
        final double fireFactorValue;
        switch (getFireFactorType()) {
            case USER_SPECIFIED:
                // USER_SPECIFIED uses one fixed fire factor for every event.
                fireFactorValue = isDebrisFlowMethod().doubleValue();
                break;
            case PAK_LEE:
                // Uses the event's calendar date and the burn-period count; erosionModel must
                // already have been built by updateStores.
                final LocalDate date = basinElement.time.toLocalDate();
                fireFactorValue = erosionModel.getFireFactor(date, burnPeriod);
                break;
            // UNSPECIFIED also reaches this branch and throws.
            default:
                throw new IllegalArgumentException("Unknown fire factor type: " + getFireFactorType());
        }

        // Stays 0 unless both thresholds are exceeded. Worked case: intensity 4, relief 1,
        // basinFactor 1, fire factor 0 and transposition 1 give 4^0.541 ≈ 2.12. A fire factor of 2
        // multiplies that by e^0.58 ≈ 1.79, for about 3.78.
        double erosionIncrement = 0.0;
        final double intensity = basinElement.intensity;
        // check for threshold conditions
        if (intensity > rainfallIntensityValue) {
            // check depth threshold
            if (basinElement.depth > minimumRainfallValue) {
                // compute erosion rate
                erosionIncrement = Math.pow(intensity, 0.541) *
                    Math.pow(reliefValue, 0.134) *
                    Math.pow(basinFactor, 1.023) *
                    Math.exp(0.29 * fireFactorValue) *
                    transpositionFactor.getValue().doubleValue();
            }
        }

        return erosionIncrement;
    }

    @Override
    public void initialize() {
        // Each call replaces the inherited tally with a new SedimentLoadTally.
        tally = new SedimentLoadTally();
    }

    @Override
    public synchronized void writeReport(final PrintWriter printWriter) {
        // Written after the base block. Unspecified parameters are left out, but the fire factor
        // type line is always written, even for UNSPECIFIED.
        super.writeReport(printWriter);

        // Rate
        writeParameter(printWriter, getRate());

        // Fire Factor Type
        printWriter.println("     Fire Factor Type: " + getFireFactorType().toString());

        // Fire Factor
        writeParameter(printWriter, isDebrisFlowMethod());

        // Fire Transposition Factor
        writeParameter(printWriter, getTranspositionFactor());

        // Minimum Rainfall
        writeParameter(printWriter, getMinimumRainfall());

        // Rainfall Intensity
        writeParameter(printWriter, getRainfallIntensity());

        // Relief Ratio
        writeParameter(printWriter, getReliefRatio());

        // Percent Burn
        writeParameter(printWriter, getPercentBurn());

        // Threshold Discharge
        writeParameter(printWriter, getFlowRateThreshold());

        // The burn date line appears only when a date is set.
        final LocalDate burnDate = getBurnDate();
        if (burnDate != null) {
            printWriter.println("     Burn Date: " + DateTimes.formatForFile(burnDate));
        }

        printWriter.println("     End Erosion:");
    }

    private void writeParameter(final PrintWriter printWriter, final ParameterValue parameterValue) {
        if (parameterValue.isSpecified()) {
            // Values are written with two decimal places.
            // Under the parameter's name, which the reader takes back; its display name may differ.
            printWriter.println("     " + parameterValue.getDescriptor().getInternalName() + ": " + parameterValue.format(2));
        }
    }

    @Override
    public void assignSizes(final List<ParameterLine> parameterValues) {
        super.assignSizes(parameterValues);

        // One ParameterValue is reused for every line; each numeric case parses into it with two
        // decimals and passes the resulting HecDouble to its setter.
        final ParameterValue parameterValue = new ParameterValue();
        for (final ParameterLine parameterLine : parameterValues) {
            // Lines that the base class or an earlier pass has marked done are skipped.
            if (parameterLine.done) {
                continue;
            }

            final ParameterType parameterType = ParameterType.fromKey(parameterLine.key);
            switch (parameterType) {
                case CONCENTRATION_EXPONENT:
                    parameterLine.done = true;
                    parameterValue.parse(parameterLine.value, 2);
                    setConcentrationExponentValue(parameterValue.toHecDouble());
                    break;

                case FIRE_FACTOR:
                    parameterLine.done = true;
                    parameterValue.parse(parameterLine.value, 2);
                    setFireFactorValue(parameterValue.toHecDouble());
                    break;

                case TRANSPOSITION_FACTOR:
                    parameterLine.done = true;
                    parameterValue.parse(parameterLine.value, 2);
                    setTranspositionFactorValue(parameterValue.toHecDouble());
                    break;

                case MINIMUM_RAINFALL:
                    parameterLine.done = true;
                    parameterValue.parse(parameterLine.value, 2);
                    setMinimumRainfallValue(parameterValue.toHecDouble());
                    break;

                case RAINFALL_INTENSITY:
                    parameterLine.done = true;
                    parameterValue.parse(parameterLine.value, 2);
                    setRainfallIntensityValue(parameterValue.toHecDouble());
                    break;

                case RELIEF_RATIO:
                    parameterLine.done = true;
                    parameterValue.parse(parameterLine.value, 2);
                    setReliefRatioValue(parameterValue.toHecDouble());
                    break;

                case PERCENT_BURN:
                    parameterLine.done = true;
                    parameterValue.parse(parameterLine.value, 2);
                    setPercentBurnValue(parameterValue.toHecDouble());
                    break;

                case FLOW_RATE_THRESHOLD:
                    parameterLine.done = true;
                    parameterValue.parse(parameterLine.value, 2);
                    setFlowRateThresholdValue(parameterValue.toHecDouble());
                    break;

                case UNDEFINED:
                    // no-op
                    break;

                // Any other mapped type, such as GRADATION_CURVE, throws, which ends the whole
                // read.
                default:
                    throw new IllegalArgumentException("Unknown parameter type: " + parameterType);
            }
            // Only lines left unmatched as UNDEFINED fall through to the text keys below.
            if (parameterLine.done) {
                continue;
            }

            // Text keys are matched case-insensitively; the burn date uses the file date format of
            // DateTimes.parseFromFile.
            if (parameterLine.key.equalsIgnoreCase("BurnDate")) {
                parameterLine.done = true;
                setBurnDate(DateTimes.parseFromFile(parameterLine.value));
            } else if (parameterLine.key.equalsIgnoreCase("FireFactorType")) {
                parameterLine.done = true;
                setFireFactorType(FireFactorType.fromString(parameterLine.value));
            } else if (parameterLine.key.equalsIgnoreCase("EndErosion")) {
                // EndErosion ends this loop, so lines after it stay not done for later readers.
                parameterLine.done = true;
                break;
            }
        }
    }

    // Value Holder methods

    @Override
    public synchronized ParameterValue getRate() {
        // Returns the concentration exponent, which getValue maps to CONCENTRATION_EXPONENT.
        return new ParameterValue(concentrationExponent.getValue());
    }

    @Override
    public synchronized int setConcentrationExponent(final String value) {
        return trySetString(concentrationExponent, value);
    }

    /**
     * Unlike the other private HecDouble setters, this one discards the result of trySetDouble.
     */
    private synchronized void setConcentrationExponentValue(final HecDouble value) {
        trySetDouble(concentrationExponent, value);
    }

    @Override
    public synchronized ParameterValue getTranspositionFactor() {
        return new ParameterValue(transpositionFactor.getValue());
    }

    @Override
    public synchronized int setTranspositionFactor(final String value) {
        return trySetString(transpositionFactor, value);
    }

    private synchronized int setTranspositionFactorValue(final HecDouble value) {
        return trySetDouble(transpositionFactor, value);
    }

    private synchronized int setMinimumRainfallValue(final HecDouble value) {
        return trySetDouble(minimumRainfall, value);
    }

    @Override
    public synchronized int setReliefRatio(final String value) {
        return trySetString(reliefRatio, value);
    }

    private synchronized int setRainfallIntensityValue(final HecDouble value) {
        return trySetDouble(rainfallIntensity, value);
    }

    /**
     * The rainfall accessors are public without overriding an interface method; addTotals,
     * writeReport and getValue read through them.
     */
    public synchronized ParameterValue getMinimumRainfall() {
        return new ParameterValue(minimumRainfall.getValue());
    }

    public synchronized int setMinimumRainfall(final String value) {
        return trySetString(minimumRainfall, value);
    }

    public synchronized ParameterValue getRainfallIntensity() {
        return new ParameterValue(rainfallIntensity.getValue());
    }

    public synchronized int setRainfallIntensity(final String value) {
        return trySetString(rainfallIntensity, value);
    }

    @Override
    public synchronized int setFireFactor(final String value) {
        return trySetString(fireFactor, value);
    }

    private synchronized int setFireFactorValue(final HecDouble value) {
        return trySetDouble(fireFactor, value);
    }

    @Override
    public synchronized FireFactorType getFireFactorType() {
        return fireFactorType;
    }

    @Override
    public synchronized void setFireFactorType(final FireFactorType value) {
        // An equal type is a no-op, so listeners are reset and told only when the type really
        // changes.
        if (fireFactorType.equals(value)) {
            return;
        }
        fireFactorType = value;
        propagateFireFactorType(fireFactorType);
    }

    @Override
    public synchronized ParameterValue getReliefRatio() {
        return new ParameterValue(reliefRatio.getValue());
    }

    @Override
    public synchronized ParameterValue isDebrisFlowMethod() {
        // Returns the fire factor value, not a flag.
        return new ParameterValue(fireFactor.getValue());
    }

    @Override
    public synchronized LocalDate getBurnDate() {
        return burnDate;
    }

    @Override
    public synchronized int setBurnDateText(final String value) {
        // An empty string clears the date; any other text goes to DateTimes.parseDate. The method
        // returns 0 in every case.
        final LocalDate date = Objects.equals(value, "") ?
            null :
            DateTimes.parseDate(value);
        // The early return needs both dates non-null, so clearing a date that is already empty
        // still resets and notifies listeners.
        if (burnDate != null
            && date != null
            && burnDate.isEqual(date)) {
            return 0;
        }
        burnDate = date;
        propagateBurnDate(burnDate);
        return 0;
    }

    private synchronized void setBurnDate(final LocalDate value) {
        // Applies the same rule as setBurnDateText, but without parsing; copyFrom and assignSizes
        // call it.
        if (burnDate != null
            && value != null
            && burnDate.isEqual(value)) {
            return;
        }
        burnDate = value;
        propagateBurnDate(burnDate);
    }

    @Override
    public synchronized ParameterValue getPercentBurn() {
        return new ParameterValue(percentBurn.getValue());
    }

    @Override
    public synchronized int setPercentBurn(final String value) {
        return trySetString(percentBurn, value);
    }

    private synchronized int setPercentBurnValue(final HecDouble value) {
        return trySetDouble(percentBurn, value);
    }

    @Override
    public synchronized ParameterValue getFlowRateThreshold() {
        return new ParameterValue(flowRateThreshold.getValue());
    }

    @Override
    public synchronized int setFlowRateThreshold(final String value) {
        return trySetString(flowRateThreshold, value);
    }

    private synchronized int setFlowRateThresholdValue(final HecDouble value) {
        return trySetDouble(flowRateThreshold, value);
    }

    private synchronized int setReliefRatioValue(final HecDouble value) {
        return trySetDouble(reliefRatio, value);
    }

    // Listener notification methods

    private void propagateFireFactorType(final FireFactorType value) {
        // The reset reaches all listeners through the base class, while the new type goes only to
        // RainfallComponent listeners.
        super.notifyListenersReset();    // pass it up
        copyListeners().stream()
            .filter(RainfallComponent.class::isInstance)
            .map(RainfallComponent.class::cast)
            .forEach(listener -> listener.fireFactorTypeChanged(value));
    }

    private void propagateBurnDate(final LocalDate value) {
        // A reset goes to all listeners, then burnDateChanged goes only to RainfallComponent
        // listeners.
        super.notifyListenersReset();    // pass it up
        copyListeners().stream()
            .filter(RainfallComponent.class::isInstance)
            .map(RainfallComponent.class::cast)
            .forEach(taskComponent -> taskComponent.burnDateChanged(value));
    }

    @Override
    void registerSeries(final Parameter<?> parameter) {
        // Parameters whose type is not a ParameterType are ignored. All others reset listeners,
        // even when their data is not a ParameterValue.
        if (parameter.getParameterType() instanceof ParameterType) {
            final ParameterType parameterType = (ParameterType) parameter.getParameterType();
            super.notifyListenersReset();    // pass it up
            if (parameter.getData() instanceof ParameterValue) {
                final ParameterValue parameterValue = (ParameterValue) parameter.getData();
                switch (parameterType) {
                    // The concentration exponent and flow rate threshold use the base
                    // notifyChanged and notifyUpdated hooks instead of the typed listener passes.
                    case CONCENTRATION_EXPONENT:
                        notifyChanged(parameterValue);
                        break;
                    case FLOW_RATE_THRESHOLD:
                        notifyUpdated(parameterValue);
                        break;
                    default:
                        // RainfallComponent extends DebrisFlowListener, so a rainfall component is
                        // visited in both passes; each pass acts only on the types its own switch
                        // names.
                        copyListeners().stream()
                            .filter(DebrisFlowListener.class::isInstance)
                            .map(DebrisFlowListener.class::cast)
                            .forEach(listener -> {
                                switch (parameterType) {
                                    case FIRE_FACTOR:
                                        listener.fireFactorChanged(parameterValue);
                                        break;
                                    case TRANSPOSITION_FACTOR:
                                        listener.transpositionFactorChanged(parameterValue);
                                        break;
                                    case RELIEF_RATIO:
                                        listener.reliefRatioChanged(parameterValue);
                                        break;
                                    case PERCENT_BURN:
                                        listener.percentBurnChanged(parameterValue);
                                        break;
                                }
                            });
                        copyListeners().stream()
                            .filter(RainfallComponent.class::isInstance)
                            .map(RainfallComponent.class::cast)
                            .forEach(listener -> {
                                switch (parameterType) {
                                    case MINIMUM_RAINFALL:
                                        listener.minimumRainfallChanged(parameterValue);
                                        break;
                                    case RAINFALL_INTENSITY:
                                        listener.rainfallIntensityChanged(parameterValue);
                                        break;
                                }
                            });
                        break;
                }
            }
        }
    }


    @Override
    public int setStringValue(final Parameter<?> parameter, final String value) {
        // The gradation curve is not numeric: its text goes to appendLog and counts as one change.
        if (parameter.getParameterType() == ParameterType.GRADATION_CURVE) {
            appendLog(value);
            return 1;
        }
        // Any other text is converted by the HecDouble(String) constructor and handled by
        // setDoubleValue.
        return setDoubleValue(parameter, new HecDouble(value));
    }

    @Override
    public int setDoubleValue(final Parameter<?> parameter, final HecDouble value) {
        // Returns 1 when a known type is set and 0 when the type is not a ParameterType. Any other
        // ParameterType, GRADATION_CURVE included, throws.
        int parametersCopied = 0;
        if (parameter.getParameterType() instanceof ParameterType) {
            final ParameterType parameterType = (ParameterType) parameter.getParameterType();

            switch (parameterType) {
                case CONCENTRATION_EXPONENT:
                    setConcentrationExponentValue(value);
                    parametersCopied++;
                    break;
                case FIRE_FACTOR:
                    setFireFactorValue(value);
                    parametersCopied++;
                    break;
                case TRANSPOSITION_FACTOR:
                    setTranspositionFactorValue(value);
                    parametersCopied++;
                    break;
                case MINIMUM_RAINFALL:
                    setMinimumRainfallValue(value);
                    parametersCopied++;
                    break;
                case RAINFALL_INTENSITY:
                    setRainfallIntensityValue(value);
                    parametersCopied++;
                    break;
                case RELIEF_RATIO:
                    setReliefRatioValue(value);
                    parametersCopied++;
                    break;
                case PERCENT_BURN:
                    setPercentBurnValue(value);
                    parametersCopied++;
                    break;
                case FLOW_RATE_THRESHOLD:
                    setFlowRateThresholdValue(value);
                    parametersCopied++;
                    break;
                default:
                    throw new IllegalArgumentException("parameter type = " + parameterType);
            }
        }
        return parametersCopied;
    }

    @Override
    public ParameterValue getValue(final Parameter<?> parameter) {
        // An empty ParameterValue is returned for a parameter whose type is not a ParameterType.
        ParameterValue parameterValue = new ParameterValue();
        if (parameter.getParameterType() instanceof ParameterType) {
            final ParameterType parameterType = (ParameterType) parameter.getParameterType();
            switch (parameterType) {
                case CONCENTRATION_EXPONENT:
                    parameterValue = getRate();
                    break;
                case FIRE_FACTOR:
                    parameterValue = isDebrisFlowMethod();
                    break;
                case TRANSPOSITION_FACTOR:
                    parameterValue = getTranspositionFactor();
                    break;
                case MINIMUM_RAINFALL:
                    parameterValue = getMinimumRainfall();
                    break;
                case RAINFALL_INTENSITY:
                    parameterValue = getRainfallIntensity();
                    break;
                case RELIEF_RATIO:
                    parameterValue = getReliefRatio();
                    break;
                case PERCENT_BURN:
                    parameterValue = getPercentBurn();
                    break;
                case FLOW_RATE_THRESHOLD:
                    parameterValue = getFlowRateThreshold();
                    break;
                default:
                    throw new IllegalArgumentException("parameter type = " + parameterType);
            }
        }
        return parameterValue;
    }

    @Override
    public ParameterOwner childFor(final UncertaintyParameter parameter) {
        // This model owns every parameter typed by ParameterType; any other parameter gets null.
        ParameterOwner childValue = null;
        if (parameter.getParameterType() instanceof ParameterType) {
            childValue = this;
        }
        return childValue;
    }

    @Override
    public List<Parameter<?>> getItems() {
        // Each entry is built with a copy constructor, in an order different from
        // parameterDefinitions.
        final List<Parameter<?>> series = new ArrayList<>();

        series.add(new UncertaintyParameter(concentrationExponent));
        series.add(new UncertaintyParameter(percentBurn));
        series.add(new UncertaintyParameter(flowRateThreshold));
        series.add(new UncertaintyParameter(reliefRatio));
        series.add(new UncertaintyParameter(transpositionFactor));
        series.add(new UncertaintyParameter(minimumRainfall));
        series.add(new UncertaintyParameter(rainfallIntensity));

        // The fire factor is listed only for USER_SPECIFIED, the one type whose computation reads
        // it.
        if (FireFactorType.USER_SPECIFIED == fireFactorType) {
            series.add(new UncertaintyParameter(fireFactor));
        }

        // The gradation curve is always listed last.
        series.add(new SamplerParameter(gradationCurve));

        return series;
    }

    /**
     * The name is matched case-insensitively against the static templates. Uncertainty parameters
     * take the given precision, the gradation curve ignores it, and an unknown name throws
     * IllegalArgumentException.
     */
    public static Parameter<?> createParameter(final String parameterName, final int precision) {
        // find MSDPM series based on name
        for (final Parameter<?> parameter : parameterDefinitions) {
            if (parameter.getName().equalsIgnoreCase(parameterName)) {
                if (parameter instanceof UncertaintyParameter) {
                    return new UncertaintyParameter((UncertaintyParameter) parameter, precision);
                }
                if (parameter instanceof SamplerParameter) {
                    return new SamplerParameter((SamplerParameter) parameter);
                }
            }
        }
        throw new IllegalArgumentException(parameterName + " is not a valid MsdpmDebrisFlow parameter");
    }
}
