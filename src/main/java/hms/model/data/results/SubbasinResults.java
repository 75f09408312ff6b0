/*
 * Gathers one subbasin's per-step results during a compute and turns them into its summary list.
 * Each add method feeds one tracker per quantity, one call per step, and each set...Type method
 * gives a tracker a units code: 2 selects SI labels and conversions, and any other value selects
 * English. getOutputs appends these rows to the base class's list for each tracker that holds
 * data: extremes, their times, totals, volumes and depths. It also rereads observed SWE from its
 * gage on every call and compares it with the simulated SWE kept in sweValues. setActive(false)
 * empties the simulated trackers for a fresh start.
 */
package hms.model.data.results;

import hec.heclib.util.HecDouble;

import hms.model.basin.Subbasin;
import hms.model.data.gage.GageType;
import hms.model.objective.ObjectiveType;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * A container for the summary results of a subbasin. <br> <br> The SubbasinResults class keeps track of the direct
 * flow, baseflow, precipitation, loss, excess, snow water equivalent, sediment, moisture deficit and air temperature
 * data for a subbasin.
 *
 */
public class SubbasinResults extends BasinResults {
    /** The statistics that compare the SWE with the observed SWE, by objective function. */
    private static final Map<ObjectiveType, SummaryStatistic> SWE_COMPARISONS = new EnumMap<>(Map.of(
            ObjectiveType.NASH_SUTCLIFFE, SummaryStatistic.OBSERVED_SWE_NASH_SUTCLIFFE,
            ObjectiveType.PERCENT_BIAS, SummaryStatistic.OBSERVED_SWE_PERCENT_BIAS,
            ObjectiveType.RMSE_STANDARD_DEVIATION, SummaryStatistic.OBSERVED_SWE_RMSESTDEV,
            ObjectiveType.COEFFICIENT_OF_DETERMINATION, SummaryStatistic.OBSERVED_SWE_COEFF_DETERMINATION,
            ObjectiveType.MODIFIED_KLING_GUPTA, SummaryStatistic.OBSERVED_SWE_MODIFIED_KLING_GUPTA,
            ObjectiveType.CORRELATION_COEFFICIENT, SummaryStatistic.OBSERVED_SWE_CORRELATION_COEFFICIENT,
            ObjectiveType.BIAS_RATIO, SummaryStatistic.OBSERVED_SWE_BIAS_RATIO,
            ObjectiveType.VARIABILITY_RATIO, SummaryStatistic.OBSERVED_SWE_VARIABILITY_RATIO));
    /**
     * Flow trackers. getOutputs reads their minimum and maximum with times, their volume and their
     * average, but only once isComplete reports true.
     */
    private final FlowStatistics directFlow;
    private final FlowStatistics baseFlow;
    /**
     * Depth trackers fed one value per step. Once hasValue is true, getOutputs reads the maximum,
     * its time and the sum, and derives a volume from the sum and the subbasin area.
     */
    private final PeakStatistics precipitation;
    private final PeakStatistics loss;
    private final PeakStatistics excess;
    private final PeakStatistics lwass;
    /**
     * Simulated SWE tracker, reporting a maximum, its time and a rise total. addSwe also copies
     * each value into sweValues for the comparison statistics.
     */
    private final MaximumTracker snowWaterEquivalent;
    /**
     * Sediment concentration accumulator. Its step count, mean and maximum feed
     * getSedimentOutputs.
     */
    private final StatsAccumulator sediment;
    /**
     * Reports a maximum, its time and a sum, with no volume row.
     */
    private final PeakStatistics moistureDeficit;
    /**
     * Minimum and maximum air temperature with their times. Undefined or non-finite samples are
     * skipped but still counted as steps.
     */
    private final MinMaxTracker2 airTemperature;
    /**
     * Not final, and left null unless the subbasin had observed SWE when this object was built.
     * addObservedSwe and setObservedSweType need it non-null, and getOutputs refills it on each
     * call.
     */
    private MaximumTracker observedSnowWaterEquivalent;
    /** The SWE of each step, from the window's start, in millimetres. */
    private final List<Double> sweValues = new ArrayList<>();

    /**
     * Creates the container for basin computation results. <br> <br>
     *
     * @param modeledElement The model element that will supply the results.
     * @param startTime      The start time of the run.
     * @param interval       The computation interval minutes.
     */
    public SubbasinResults(Subbasin modeledElement, LocalDateTime startTime, int interval) {
        // Every tracker gets the same start time and interval, so a step index maps to the same
        // clock time in each. Times stay aligned only while every add method is called once per
        // compute step, in step order.
        super(modeledElement, startTime, interval);
        directFlow = new FlowStatistics(startTime, interval);
        baseFlow = new FlowStatistics(startTime, interval);
        precipitation = new PeakStatistics(startTime, interval);
        loss = new PeakStatistics(startTime, interval);
        excess = new PeakStatistics(startTime, interval);
        lwass = new PeakStatistics(startTime, interval);
        snowWaterEquivalent = new MaximumTracker(startTime, interval);
        sediment = new StatsAccumulator(startTime, interval);
        moistureDeficit = new PeakStatistics(startTime, interval);
        airTemperature = new MinMaxTracker2(startTime, interval);

        // Checked only here: a subbasin that gains observed SWE later is not compared until a new
        // results object is built.
        if (modeledElement.hasObservedSwe()) {
            observedSnowWaterEquivalent = new MaximumTracker(startTime, interval);
        }
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        // Deactivating clears every simulated tracker and the SWE list, so a later compute does
        // not mix in old steps. The observed SWE tracker is left alone because getOutputs resets
        // and refills it before each use.
        if (!active) {
            directFlow.reset();
            baseFlow.reset();
            precipitation.reset();
            loss.reset();
            excess.reset();
            lwass.reset();
            snowWaterEquivalent.reset();
            sweValues.clear();
            sediment.reset();
            moistureDeficit.reset();
            airTemperature.reset();
        }
    }

    /**
     * Gets the summary outputs for the subbasin computations. <br> <br>
     *
     * @return A <code>List<StatisticValue></code> containing the Subbasin based outputs.
     */
    @Override
    public List<StatisticValue> getOutputs() {
        // Starts from the base class's statistics so the subbasin rows follow them. Each block
        // below adds rows only when its tracker holds data, so a quantity that was not computed
        // leaves no rows.
        List<StatisticValue> result = super.getOutputs();
        Subbasin subbasin = (Subbasin) getModeledElement();
        // a code of 2 selects SI units, any other value English units
        if ((directFlow != null) && directFlow.isComplete()) {
            // Extremes, sums and averages come out of the trackers as stored. The code only picks
            // their labels and decides which volume and depth arithmetic runs.
            if (directFlow.getCode() != 2) {
                result.add(new StatisticValue(SummaryStatistic.DIRECTFLOW_MINIMUM, new HecDouble(directFlow.getMin()), "CFS"));
                result.add(new StatisticValue(SummaryStatistic.DIRECTFLOW_MINIMUM_TIME, directFlow.getTimeOfMin(), ""));
                result.add(new StatisticValue(SummaryStatistic.DIRECTFLOW_MAXIMUM, new HecDouble(directFlow.getMax()), "CFS"));
                result.add(new StatisticValue(SummaryStatistic.DIRECTFLOW_MAXIMUM_TIME, directFlow.getTimeOfMax(), ""));
                // Dividing by 43560 gives the AC-FT figure: a volume of 87120 yields 2.0.
                HecDouble doubleVolume = new HecDouble(directFlow.getVolume());
                doubleVolume.divide(43560.0);
                result.add(new StatisticValue(SummaryStatistic.DIRECTFLOW_VOLUME, doubleVolume, "AC-FT"));
                // Depth needs a specified area. It is volume times 12 over square miles times 5280
                // squared, so 27878400 over 1 square mile gives 12.0 IN.
                if (subbasin.getArea().isSpecified()) {
                    HecDouble depth = new HecDouble(directFlow.getVolume());
                    depth.multiply(12.0);
                    depth.divide(subbasin.getArea().getSquareMiles().value() * 5280.0 * 5280.0);
                    result.add(new StatisticValue(SummaryStatistic.DIRECTFLOW_DEPTH, depth, "IN"));
                }
                result.add(new StatisticValue(SummaryStatistic.DIRECTFLOW_AVERAGE, new HecDouble(directFlow.getAverage()), "CFS"));
            } else {
                // The SI branch reports the volume as M3 with no conversion, unlike the English
                // branch.
                result.add(new StatisticValue(SummaryStatistic.DIRECTFLOW_MINIMUM, new HecDouble(directFlow.getMin()), "M3/S"));
                result.add(new StatisticValue(SummaryStatistic.DIRECTFLOW_MINIMUM_TIME, directFlow.getTimeOfMin(), ""));
                result.add(new StatisticValue(SummaryStatistic.DIRECTFLOW_MAXIMUM, new HecDouble(directFlow.getMax()), "M3/S"));
                result.add(new StatisticValue(SummaryStatistic.DIRECTFLOW_MAXIMUM_TIME, directFlow.getTimeOfMax(), ""));
                result.add(new StatisticValue(SummaryStatistic.DIRECTFLOW_VOLUME, new HecDouble(directFlow.getVolume()), "M3"));
                // Depth is volume over square kilometres over 1000, so 1000000 M3 over 1 square
                // kilometre gives 1000.0 MM.
                if (subbasin.getArea().isSpecified()) {
                    HecDouble depth = new HecDouble(directFlow.getVolume());
                    depth.divide(subbasin.getArea().getSquareKilometers().value());
                    depth.divide(1000.0);
                    result.add(new StatisticValue(SummaryStatistic.DIRECTFLOW_DEPTH, depth, "MM"));
                }
                result.add(new StatisticValue(SummaryStatistic.DIRECTFLOW_AVERAGE, new HecDouble(directFlow.getAverage()), "M3/S"));
            }
        }
        // Baseflow uses the same rows, conversions and area rule as direct flow, with its own
        // tracker and code.
        if ((baseFlow != null) && baseFlow.isComplete()) {
            if (baseFlow.getCode() != 2) {
                result.add(new StatisticValue(SummaryStatistic.BASEFLOW_MINIMUM, new HecDouble(baseFlow.getMin()), "CFS"));
                result.add(new StatisticValue(SummaryStatistic.BASEFLOW_MINIMUM_TIME, baseFlow.getTimeOfMin(), ""));
                result.add(new StatisticValue(SummaryStatistic.BASEFLOW_MAXIMUM, new HecDouble(baseFlow.getMax()), "CFS"));
                result.add(new StatisticValue(SummaryStatistic.BASEFLOW_MAXIMUM_TIME, baseFlow.getTimeOfMax(), ""));
                HecDouble doubleVolume = new HecDouble(baseFlow.getVolume());
                doubleVolume.divide(43560.0);
                result.add(new StatisticValue(SummaryStatistic.BASEFLOW_VOLUME, doubleVolume, "AC-FT"));
                if (subbasin.getArea().isSpecified()) {
                    HecDouble depth = new HecDouble(baseFlow.getVolume());
                    depth.multiply(12.0);
                    depth.divide(subbasin.getArea().getSquareMiles().value() * 5280.0 * 5280.0);
                    result.add(new StatisticValue(SummaryStatistic.BASEFLOW_DEPTH, depth, "IN"));
                }
                result.add(new StatisticValue(SummaryStatistic.BASEFLOW_AVERAGE, new HecDouble(baseFlow.getAverage()), "CFS"));
            } else {
                result.add(new StatisticValue(SummaryStatistic.BASEFLOW_MINIMUM, new HecDouble(baseFlow.getMin()), "M3/S"));
                result.add(new StatisticValue(SummaryStatistic.BASEFLOW_MINIMUM_TIME, baseFlow.getTimeOfMin(), ""));
                result.add(new StatisticValue(SummaryStatistic.BASEFLOW_MAXIMUM, new HecDouble(baseFlow.getMax()), "M3/S"));
                result.add(new StatisticValue(SummaryStatistic.BASEFLOW_MAXIMUM_TIME, baseFlow.getTimeOfMax(), ""));
                result.add(new StatisticValue(SummaryStatistic.BASEFLOW_VOLUME, new HecDouble(baseFlow.getVolume()), "M3"));
                if (subbasin.getArea().isSpecified()) {
                    HecDouble depth = new HecDouble(baseFlow.getVolume());
                    depth.divide(subbasin.getArea().getSquareKilometers().value());
                    depth.divide(1000.0);
                    result.add(new StatisticValue(SummaryStatistic.BASEFLOW_DEPTH, depth, "MM"));
                }
                result.add(new StatisticValue(SummaryStatistic.BASEFLOW_AVERAGE, new HecDouble(baseFlow.getAverage()), "M3/S"));
            }
        }
        // English volume is total times square miles times 2.78784E07 over 522720, so 12 IN over 1
        // square mile gives 640 AC-FT.
        if ((precipitation != null) && precipitation.hasValue()) {
            if (precipitation.getCode() != 2) {
                result.add(new StatisticValue(SummaryStatistic.PRECIPITATION_MAXIMUM, new HecDouble(precipitation.getMax()), "IN"));
                result.add(new StatisticValue(SummaryStatistic.PRECIPITATION_MAXIMUM_TIME, precipitation.getTimeOfMax(), ""));
                result.add(new StatisticValue(SummaryStatistic.PRECIPITATION_TOTAL, new HecDouble(precipitation.getSum()), "IN"));
                HecDouble volume = new HecDouble(precipitation.getSum());
                volume.multiply(subbasin.getArea().getSquareMiles().value());
                volume.multiply(2.78784E07); // convert square miles and inches to acre-feet
                volume.divide(522720.0);
                result.add(new StatisticValue(SummaryStatistic.PRECIPITATION_VOLUME, volume, "AC-FT"));
            } else {
                result.add(new StatisticValue(SummaryStatistic.PRECIPITATION_MAXIMUM, new HecDouble(precipitation.getMax()), "MM"));
                result.add(new StatisticValue(SummaryStatistic.PRECIPITATION_MAXIMUM_TIME, precipitation.getTimeOfMax(), ""));
                result.add(new StatisticValue(SummaryStatistic.PRECIPITATION_TOTAL, new HecDouble(precipitation.getSum()), "MM"));
                // SI volume is total times 1000 times square kilometres, so 1 MM over 1 square
                // kilometre gives 1000 M3.
                HecDouble volume = new HecDouble(precipitation.getSum());
                volume.multiply(1000.0);
                volume.multiply(subbasin.getArea().getSquareKilometers().value());
                result.add(new StatisticValue(SummaryStatistic.PRECIPITATION_VOLUME, volume, "M3"));
            }
        }
        // Loss, excess and lwass repeat the precipitation rows and volume arithmetic with their
        // own trackers. Their SI multiplications run in the other order but give the same product.
        if ((loss != null) && loss.hasValue()) {
            if (loss.getCode() != 2) {
                result.add(new StatisticValue(SummaryStatistic.LOSS_MAXIMUM, new HecDouble(loss.getMax()), "IN"));
                result.add(new StatisticValue(SummaryStatistic.LOSS_MAXIMUM_TIME, loss.getTimeOfMax(), ""));
                result.add(new StatisticValue(SummaryStatistic.LOSS_TOTAL, new HecDouble(loss.getSum()), "IN"));
                HecDouble volume = new HecDouble(loss.getSum());
                volume.multiply(subbasin.getArea().getSquareMiles().value());
                volume.multiply(2.78784E07); // convert square miles and inches to acre-feet
                volume.divide(522720.0);
                result.add(new StatisticValue(SummaryStatistic.LOSS_VOLUME, volume, "AC-FT"));
            } else {
                result.add(new StatisticValue(SummaryStatistic.LOSS_MAXIMUM, new HecDouble(loss.getMax()), "MM"));
                result.add(new StatisticValue(SummaryStatistic.LOSS_MAXIMUM_TIME, loss.getTimeOfMax(), ""));
                result.add(new StatisticValue(SummaryStatistic.LOSS_TOTAL, new HecDouble(loss.getSum()), "MM"));
                HecDouble volume = new HecDouble(loss.getSum());
                volume.multiply(subbasin.getArea().getSquareKilometers().value());
                volume.multiply(1000.0);
                result.add(new StatisticValue(SummaryStatistic.LOSS_VOLUME, volume, "M3"));
            }
        }
        if ((excess != null) && excess.hasValue()) {
            if (excess.getCode() != 2) {
                result.add(new StatisticValue(SummaryStatistic.EXCESS_MAXIMUM, new HecDouble(excess.getMax()), "IN"));
                result.add(new StatisticValue(SummaryStatistic.EXCESS_MAXIMUM_TIME, excess.getTimeOfMax(), ""));
                result.add(new StatisticValue(SummaryStatistic.EXCESS_TOTAL, new HecDouble(excess.getSum()), "IN"));
                HecDouble volume = new HecDouble(excess.getSum());
                volume.multiply(subbasin.getArea().getSquareMiles().value());
                volume.multiply(2.78784E07);
                volume.divide(522720.0);
                result.add(new StatisticValue(SummaryStatistic.EXCESS_VOLUME, volume, "AC-FT"));
            } else {
                result.add(new StatisticValue(SummaryStatistic.EXCESS_MAXIMUM, new HecDouble(excess.getMax()), "MM"));
                result.add(new StatisticValue(SummaryStatistic.EXCESS_MAXIMUM_TIME, excess.getTimeOfMax(), ""));
                result.add(new StatisticValue(SummaryStatistic.EXCESS_TOTAL, new HecDouble(excess.getSum()), "MM"));
                HecDouble volume = new HecDouble(excess.getSum());
                volume.multiply(subbasin.getArea().getSquareKilometers().value());
                volume.multiply(1000.0);
                result.add(new StatisticValue(SummaryStatistic.EXCESS_VOLUME, volume, "M3"));
            }
        }
        if ((lwass != null) && lwass.hasValue()) {
            if (lwass.getCode() != 2) {
                result.add(new StatisticValue(SummaryStatistic.LWASS_MAXIMUM, new HecDouble(lwass.getMax()), "IN"));
                result.add(new StatisticValue(SummaryStatistic.LWASS_MAXIMUM_TIME, lwass.getTimeOfMax(), ""));
                result.add(new StatisticValue(SummaryStatistic.LWASS_TOTAL, new HecDouble(lwass.getSum()), "IN"));
                HecDouble volume = new HecDouble(lwass.getSum());
                volume.multiply(subbasin.getArea().getSquareMiles().value());
                volume.multiply(2.78784E07);
                volume.divide(522720.0);
                result.add(new StatisticValue(SummaryStatistic.LWASS_VOLUME, volume, "AC-FT"));
            } else {
                result.add(new StatisticValue(SummaryStatistic.LWASS_MAXIMUM, new HecDouble(lwass.getMax()), "MM"));
                result.add(new StatisticValue(SummaryStatistic.LWASS_MAXIMUM_TIME, lwass.getTimeOfMax(), ""));
                result.add(new StatisticValue(SummaryStatistic.LWASS_TOTAL, new HecDouble(lwass.getSum()), "MM"));
                HecDouble volume = new HecDouble(lwass.getSum());
                volume.multiply(subbasin.getArea().getSquareKilometers().value());
                volume.multiply(1000.0);
                result.add(new StatisticValue(SummaryStatistic.LWASS_VOLUME, volume, "M3"));
            }
        }
        // SWE reports a maximum, its time and a rise total in whatever units the tracker holds,
        // with no volume row. The code only changes the label between IN and MM.
        if ((snowWaterEquivalent != null) && snowWaterEquivalent.hasValue()) {
            if (snowWaterEquivalent.getCode() != 2) {
                result.add(new StatisticValue(SummaryStatistic.SWE_MAXIMUM, new HecDouble(snowWaterEquivalent.getMaximum()), "IN"));
                result.add(new StatisticValue(SummaryStatistic.SWE_MAXIMUM_TIME, snowWaterEquivalent.getMaximumTime(), ""));
                result.add(new StatisticValue(SummaryStatistic.SWE_TOTAL, new HecDouble(snowWaterEquivalent.getRiseTotal()), "IN"));
            } else {
                result.add(new StatisticValue(SummaryStatistic.SWE_MAXIMUM, new HecDouble(snowWaterEquivalent.getMaximum()), "MM"));
                result.add(new StatisticValue(SummaryStatistic.SWE_MAXIMUM_TIME, snowWaterEquivalent.getMaximumTime(), ""));
                result.add(new StatisticValue(SummaryStatistic.SWE_TOTAL, new HecDouble(snowWaterEquivalent.getRiseTotal()), "MM"));
            }
        }
        // Sediment rows are inserted here, so they sit between the SWE rows and the moisture
        // deficit rows in the list.
        result.addAll(getSedimentOutputs());
        // Moisture deficit reports only its maximum, that time and its sum, with no area-based
        // volume.
        if ((moistureDeficit != null) && moistureDeficit.hasValue()) {
            if (moistureDeficit.getCode() != 2) {
                result.add(new StatisticValue(SummaryStatistic.MOISTURE_DEFICIT_MAXIMUM, new HecDouble(moistureDeficit.getMax()), "IN"));
                result.add(new StatisticValue(SummaryStatistic.MOISTURE_DEFICIT_MAXIMUM_TIME, moistureDeficit.getTimeOfMax(), ""));
                result.add(new StatisticValue(SummaryStatistic.MOISTURE_DEFICIT_TOTAL, new HecDouble(moistureDeficit.getSum()), "IN"));
            } else {
                result.add(new StatisticValue(SummaryStatistic.MOISTURE_DEFICIT_MAXIMUM, new HecDouble(moistureDeficit.getMax()), "MM"));
                result.add(new StatisticValue(SummaryStatistic.MOISTURE_DEFICIT_MAXIMUM_TIME, moistureDeficit.getTimeOfMax(), ""));
                result.add(new StatisticValue(SummaryStatistic.MOISTURE_DEFICIT_TOTAL, new HecDouble(moistureDeficit.getSum()), "MM"));
            }
        }
        // hasExtremes needs both a minimum and a maximum kept, so the undefined marker and null
        // times the getters return for an empty tracker never reach the list.
        if ((airTemperature != null) && airTemperature.hasExtremes()) {
            // Only the label changes between DEG F and DEG C; the temperatures are passed through
            // as the tracker holds them.
            if (airTemperature.getCode() != 2) {
                result.add(new StatisticValue(SummaryStatistic.AIR_TEMP_MINIMUM, new HecDouble(airTemperature.getMin()), "DEG F"));
                result.add(new StatisticValue(SummaryStatistic.AIR_TEMP_MINIMUM_TIME, airTemperature.getMinTime(), ""));
                result.add(new StatisticValue(SummaryStatistic.AIR_TEMP_MAXIMUM, new HecDouble(airTemperature.getMax()), "DEG F"));
                result.add(new StatisticValue(SummaryStatistic.AIR_TEMP_MAXIMUM_TIME, airTemperature.getMaxTime(), ""));
            } else {
                result.add(new StatisticValue(SummaryStatistic.AIR_TEMP_MINIMUM, new HecDouble(airTemperature.getMin()), "DEG C"));
                result.add(new StatisticValue(SummaryStatistic.AIR_TEMP_MINIMUM_TIME, airTemperature.getMinTime(), ""));
                result.add(new StatisticValue(SummaryStatistic.AIR_TEMP_MAXIMUM, new HecDouble(airTemperature.getMax()), "DEG C"));
                result.add(new StatisticValue(SummaryStatistic.AIR_TEMP_MAXIMUM_TIME, airTemperature.getMaxTime(), ""));
            }
        }
        // Non-null only when the subbasin had observed SWE at construction. It is read afresh from
        // the gage over the steps computed, as the observed flow is, in English units as the
        // tracker's default code reports them.
        double[] observedSwe = new double[0];
        // Resetting before refilling keeps repeated getOutputs calls from adding the observed
        // series twice. Without observed SWE, observedSwe stays an empty array.
        if (observedSnowWaterEquivalent != null) {
            observedSnowWaterEquivalent.reset();
            observedSwe = observedValues(subbasin.getObservedSweGage(), GageType.SWE_GAGE, 1);
            addObservedSwe(observedSwe);
        }
        // The observed rows and the comparisons appear only when the refilled tracker reports a
        // value.
        if ((observedSnowWaterEquivalent != null) && observedSnowWaterEquivalent.hasValue()) {
            if (observedSnowWaterEquivalent.getCode() != 2) {
                result.add(new StatisticValue(SummaryStatistic.OBSERVED_SWE_MAXIMUM, new HecDouble(observedSnowWaterEquivalent.getMaximum()), "IN"));
                result.add(new StatisticValue(SummaryStatistic.OBSERVED_SWE_MAXIMUM_TIME, observedSnowWaterEquivalent.getMaximumTime(), ""));
                result.add(new StatisticValue(SummaryStatistic.OBSERVED_SWE_TOTAL, new HecDouble(observedSnowWaterEquivalent.getRiseTotal()), "IN"));
            } else {
                // The observed values are read in inches; 25.4 millimetres per inch.
                HecDouble observedMaximum = new HecDouble(observedSnowWaterEquivalent.getMaximum());
                observedMaximum.multiply(25.4);
                result.add(new StatisticValue(SummaryStatistic.OBSERVED_SWE_MAXIMUM, observedMaximum, "MM"));
                result.add(new StatisticValue(SummaryStatistic.OBSERVED_SWE_MAXIMUM_TIME, observedSnowWaterEquivalent.getMaximumTime(), ""));
                HecDouble observedTotal = new HecDouble(observedSnowWaterEquivalent.getRiseTotal());
                observedTotal.multiply(25.4);
                result.add(new StatisticValue(SummaryStatistic.OBSERVED_SWE_TOTAL, observedTotal, "MM"));
            }
            // The simulated SWE, taken in millimetres, is given in inches as the observed is read.
            if (snowWaterEquivalent.hasValue()) {
                // Each ObjectiveType in SWE_COMPARISONS is paired with the SummaryStatistic that
                // addComparisons uses for that comparison.
                addComparisons(result, inEnglishUnits(sweValues, "MM"), observedSwe, SWE_COMPARISONS);
            }
        }
        return result;
    }

    /**
     * Returns the sediment rows as a separate list. The list is empty until the accumulator's step
     * count is above zero, and both rows use MG/L.
     */
    private List<StatisticValue> getSedimentOutputs() {
        List<StatisticValue> values = new ArrayList<StatisticValue>();
        if (sediment.getStepCount() > 0) {
            String units = "MG/L";
            values.add(new StatisticValue(SummaryStatistic.SEDIMENT_CONCENTRATION_AVERAGE, new HecDouble(sediment.getMean()), units));
            values.add(new StatisticValue(SummaryStatistic.SEDIMENT_CONCENTRATION_MAXIMUM, new HecDouble(sediment.getMaximum()), units));
        }
        return values;
    }

    /**
     * Updates the precipitation values and statistics.
     *
     * @param precipitationValue The precipitation value to process.
     * @param lossValue          The loss value to process.
     * @param excessValue        The excess value to process.
     */
    public void addRainfallComponents(double precipitationValue, double lossValue, double excessValue) {
        // One call per step feeds all three trackers together, which keeps their step indices and
        // maximum times aligned.
        precipitation.addValue(precipitationValue);
        loss.addValue(lossValue);
        excess.addValue(excessValue);
    }

    /**
     * Feeds one lwass step. Call it once per compute step so the time of its maximum lines up with
     * the other trackers.
     */
    public void addLwass(double lwassValue) {
        lwass.addValue(lwassValue);
    }

    /**
     * Keeps each simulated SWE value both in the tracker and in sweValues. The list's order is the
     * step order used for the comparisons, and setActive(false) clears both.
     */
    public void addSwe(double sweValue) {
        snowWaterEquivalent.add(sweValue);
        sweValues.add(sweValue);
    }

    /**
     * Adds one sediment concentration. getSedimentOutputs reports only once the accumulator's step
     * count is above zero.
     */
    public void addSediment(double sediment) {
        this.sediment.add(sediment);
    }

    public void addMoistureDeficit(double moistureDeficit) {
        this.moistureDeficit.addValue(moistureDeficit);
    }

    /**
     * Goes through MinMaxTracker2.addValue, which counts the step even when it skips the value.
     */
    public void addAirTemperature(double temp) {
        this.airTemperature.addValue(temp);
    }

    /**
     * Update the dynamic results.
     *
     * @param directFlow The discharge at the current step.
     */
    public void addDirectFlowSample(double directFlow) {
        this.directFlow.addValue(directFlow);
    }

    /**
     * Update the dynamic results.
     *
     * @param baseFlow The baseflow at the current step.
     */
    public void addBaseFlowSample(double baseFlow) {
        this.baseFlow.addValue(baseFlow);
    }

    /**
     * Needs the observed tracker to exist, so call it only for a subbasin that had observed SWE at
     * construction. getOutputs calls it right after a reset.
     */
    public void addObservedSwe(double[] data) {
        observedSnowWaterEquivalent.addAll(data);
    }

    /**
     * A code takes effect at the next getOutputs call, which is the only place the codes are read
     * for these trackers.
     */
    public void setDirectFlowType(int saveType) {
        directFlow.setCode(saveType);
    }

    public void setBaseFlowType(int saveType) {
        baseFlow.setCode(saveType);
    }

    public void setPrecipitationType(int saveType) {
        precipitation.setCode(saveType);
    }

    public void setLossType(int saveType) {
        loss.setCode(saveType);
    }

    public void setExcessType(int saveType) {
        excess.setCode(saveType);
    }

    public void setLwassType(int saveType) {
        lwass.setCode(saveType);
    }

    public void setSweType(int saveType) {
        snowWaterEquivalent.setCode(saveType);
    }

    /**
     * Call only when the subbasin had observed SWE at construction; otherwise the tracker is null
     * and this call fails.
     */
    public void setObservedSweType(int saveTypeSwe) {
        observedSnowWaterEquivalent.setCode(saveTypeSwe);
    }

    public void setSedimentType(int saveType) {
        sediment.setCode(saveType);
    }

    public void setMoistureDeficitType(int saveType) {
        moistureDeficit.setCode(saveType);
    }

    /**
     * A code of 2 selects DEG C labels and any other value DEG F; the stored temperatures are not
     * converted.
     */
    public void setAirTemperatureType(int saveType) {
        airTemperature.setCode(saveType);
    }

}
