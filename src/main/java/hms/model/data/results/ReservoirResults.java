/*
 * Gathers a reservoir element's summary statistics: simulated storage and pool elevation are fed
 * in one per step, while observed inflow, storage and elevation are read again from their gages
 * each time statistics are built. buildStatistics appends, after the base element's statistics,
 * minimum, maximum and time entries for each series that has values, labelled by its tracker's
 * unit code, and then the goodness-of-fit comparisons against the observed records. An observed
 * tracker exists only when the element has the matching record, and turning recording off clears
 * the simulated series.
 */
package hms.model.data.results;

import hec.heclib.util.HecDouble;

import hms.model.basin.ReservoirElement;
import hms.model.basin.BasinElement;
import hms.model.data.gage.GageType;
import hms.model.objective.ObjectiveType;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The comparison maps wrap Map.of in an EnumMap so their iteration follows the ObjectiveType
 * declaration order. The storage and pool elevation maps hold seven objectives each, without the
 * coefficient of determination the inflow map has.
 */
public class ReservoirResults extends BasinResults {
    /** The statistics that compare the inflow with the observed inflow, by objective function. */
    private static final Map<ObjectiveType, SummaryStatistic> INFLOW_COMPARISONS = new EnumMap<>(Map.of(
            ObjectiveType.NASH_SUTCLIFFE, SummaryStatistic.OBSERVED_INFLOW_NASH_SUTCLIFFE,
            ObjectiveType.PERCENT_BIAS, SummaryStatistic.OBSERVED_INFLOW_PERCENT_BIAS,
            ObjectiveType.RMSE_STANDARD_DEVIATION, SummaryStatistic.OBSERVED_INFLOW_RMSESTDEV,
            ObjectiveType.COEFFICIENT_OF_DETERMINATION, SummaryStatistic.OBSERVED_INFLOW_COEFF_DETERMINATION,
            ObjectiveType.MODIFIED_KLING_GUPTA, SummaryStatistic.OBSERVED_INFLOW_MODIFIED_KLING_GUPTA,
            ObjectiveType.CORRELATION_COEFFICIENT, SummaryStatistic.OBSERVED_INFLOW_CORRELATION_COEFFICIENT,
            ObjectiveType.BIAS_RATIO, SummaryStatistic.OBSERVED_INFLOW_BIAS_RATIO,
            ObjectiveType.VARIABILITY_RATIO, SummaryStatistic.OBSERVED_INFLOW_VARIABILITY_RATIO));
    /** The statistics that compare the storage with the observed storage, by objective function. */
    private static final Map<ObjectiveType, SummaryStatistic> STORAGE_COMPARISONS = new EnumMap<>(Map.of(
            ObjectiveType.NASH_SUTCLIFFE, SummaryStatistic.OBSERVED_STORAGE_NASH_SUTCLIFFE,
            ObjectiveType.PERCENT_BIAS, SummaryStatistic.OBSERVED_STORAGE_PERCENT_BIAS,
            ObjectiveType.RMSE_STANDARD_DEVIATION, SummaryStatistic.OBSERVED_STORAGE_RMSESTDEV,
            ObjectiveType.MODIFIED_KLING_GUPTA, SummaryStatistic.OBSERVED_STORAGE_MODIFIED_KLING_GUPTA,
            ObjectiveType.CORRELATION_COEFFICIENT, SummaryStatistic.OBSERVED_STORAGE_CORRELATION_COEFFICIENT,
            ObjectiveType.BIAS_RATIO, SummaryStatistic.OBSERVED_STORAGE_BIAS_RATIO,
            ObjectiveType.VARIABILITY_RATIO, SummaryStatistic.OBSERVED_STORAGE_VARIABILITY_RATIO));
    /** The statistics that compare the pool elevation with the observed one, by objective function. */
    private static final Map<ObjectiveType, SummaryStatistic> POOL_ELEVATION_COMPARISONS = new EnumMap<>(Map.of(
            ObjectiveType.NASH_SUTCLIFFE, SummaryStatistic.OBSERVED_POOL_ELEVATION_NASH_SUTCLIFFE,
            ObjectiveType.PERCENT_BIAS, SummaryStatistic.OBSERVED_POOL_ELEVATION_PERCENT_BIAS,
            ObjectiveType.RMSE_STANDARD_DEVIATION, SummaryStatistic.OBSERVED_POOL_ELEVATION_RMSESTDEV,
            ObjectiveType.MODIFIED_KLING_GUPTA, SummaryStatistic.OBSERVED_POOL_ELEVATION_MODIFIED_KLING_GUPTA,
            ObjectiveType.CORRELATION_COEFFICIENT, SummaryStatistic.OBSERVED_POOL_ELEVATION_CORRELATION_COEFFICIENT,
            ObjectiveType.BIAS_RATIO, SummaryStatistic.OBSERVED_POOL_ELEVATION_BIAS_RATIO,
            ObjectiveType.VARIABILITY_RATIO, SummaryStatistic.OBSERVED_POOL_ELEVATION_VARIABILITY_RATIO));

    /**
     * Observed inflow statistics; null unless the element has an observed inflow record, in which
     * case buildStatistics refills it on each call.
     */
    private FlowStatistics inflow;
    /**
     * Simulated storage, created for every reservoir and fed one value per step by addStorage
     * alongside storageValues.
     */
    private final StorageTracker storage;
    /**
     * Observed storage; null unless the element has an observed storage record.
     */
    private StorageTracker observedStorage;
    /**
     * Simulated pool elevation, created for every reservoir and fed by addPoolElevation.
     */
    private final MinMaxTracker poolElevation;
    /**
     * Observed pool elevation; null unless the element's observed data has a pool elevation
     * record.
     */
    private MinMaxTracker observedPoolElevation;
    /** The storage of each step, from the window's start, in thousands of cubic metres. */
    private final List<Double> storageValues = new ArrayList<>();
    /** The pool elevation of each step, from the window's start, in metres. */
    private final List<Double> poolElevationValues = new ArrayList<>();

    /**
     * The simulated trackers are always built, each observed tracker only when its record exists,
     * so any method that uses an observed tracker without a null check needs that record.
     */
    public ReservoirResults(final ReservoirElement element, final LocalDateTime start, final int interval) {
        super(element, start, interval);
        this.storage = new StorageTracker(start, interval);
        this.poolElevation = new MinMaxTracker(start, interval);
        if (element.hasObservedInflow()) {
            this.inflow = new FlowStatistics(start, interval);
        }
        if (element.hasObservedStorage()) {
            this.observedStorage = new StorageTracker(start, interval);
        }
        if (element.getObservedData().hasPoolElevation()) {
            this.observedPoolElevation = new MinMaxTracker(start, interval);
        }
    }

    @Override
    public void setRecording(final boolean recording) {
        // Turning recording off drops the simulated storage and elevation gathered so far, in both
        // the trackers and the per-step lists, so the next recording window starts empty. The
        // observed trackers are not touched here because buildStatistics resets them before
        // refilling.
        super.setRecording(recording);
        if (!recording) {
            this.storage.reset();
            this.poolElevation.reset();
            this.storageValues.clear();
            this.poolElevationValues.clear();
        }
    }

    @Override
    public List<StatisticValue> buildStatistics() {
        final List<StatisticValue> statistics = super.buildStatistics();
        // The observed records are read afresh from their gages over the steps computed, as the
        // observed flow is, in English units as the trackers' default code reports them.
        // Each is compared with the simulated series, taken in SI units and given in English ones
        // to match; the storage and elevation count from the window's start as the observed
        // records do, the inflow from the end of the first step. The comparisons close the list.
        final ReservoirElement reservoir = (ReservoirElement) this.getBasinElement();
        final List<StatisticValue> comparisons = new ArrayList<>();
        if (this.inflow != null) {
            // Reset before refilling so that a second call to buildStatistics does not count the
            // observed inflow twice.
            this.inflow.reset();
            final double[] observed = this.observedValues(reservoir.getObservedInflowGage(), GageType.FLOW_GAGE, 1);
            this.addInflows(observed);
            // The Math.min guard keeps copyOfRange valid on an empty record: length 0 copies from
            // 0 to 0, while length 5 copies the four values from index 1 on.
            addComparisons(comparisons, inEnglishUnits(this.getInflowValues(), "M3/S"),
                    Arrays.copyOfRange(observed, Math.min(1, observed.length), observed.length), INFLOW_COMPARISONS);
        }
        if (this.observedStorage != null) {
            // Reset for the same reason as the inflow, so repeated calls start from an empty
            // tracker.
            this.observedStorage.reset();
            final double[] observed = this.observedValues(reservoir.getObservedStorageGage(), GageType.STORAGE_GAGE, 1);
            this.addObservedStorage(observed);
            // Storage comparisons need at least one valid simulated storage; without one, only the
            // observed extremes below are reported.
            if (this.storage.hasValue()) {
                addComparisons(comparisons, inEnglishUnits(this.storageValues, "1000 M3"), observed, STORAGE_COMPARISONS);
            }
        }
        if (this.observedPoolElevation != null) {
            this.observedPoolElevation.reset();
            final double[] observed = this.observedValues(reservoir.getReservoirData().getObservedPoolElevationGage(),
                    GageType.STAGE_GAGE, 1);
            this.addObservedPoolElevation(observed);
            // A pool without elevations in its curve has none to compare.
            if (this.poolElevation.hasValue()) {
                addComparisons(comparisons, inEnglishUnits(this.poolElevationValues, "M"), observed, POOL_ELEVATION_COMPARISONS);
            }
        }
        // Observed inflow figures are reported only for a complete tracker; code 2 picks the
        // metric labels and any other code the English ones.
        if (this.inflow != null && this.inflow.isComplete()) {
            final BasinElement basin = this.getBasinElement();
            if (this.inflow.getCode() == 2) {
                statistics.add(new StatisticValue(SummaryStatistic.OBSERVED_INFLOW_MINIMUM, new HecDouble(this.inflow.getMin()), "M3/S"));
                statistics.add(new StatisticValue(SummaryStatistic.OBSERVED_INFLOW_MINIMUM_TIME, this.inflow.getTimeOfMin(), ""));
                statistics.add(new StatisticValue(SummaryStatistic.OBSERVED_INFLOW_MAXIMUM, new HecDouble(this.inflow.getMax()), "M3/S"));
                statistics.add(new StatisticValue(SummaryStatistic.OBSERVED_INFLOW_MAXIMUM_TIME, this.inflow.getTimeOfMax(), ""));
                statistics.add(new StatisticValue(SummaryStatistic.OBSERVED_INFLOW_VOLUME, new HecDouble(this.inflow.getVolume()), "M3"));
                // The drainage area check guards the division; with no area defined, or an area of
                // zero, the depth entry is left out.
                if (basin.getDrainageArea().isDefined() && basin.getDrainageArea().isGreaterThan(0.0)) {
                    final HecDouble val = new HecDouble(this.inflow.getVolume());
                    // Volume over area in square kilometres, divided by 1000, gives depth in
                    // millimetres: 2,000,000 M3 over 4 km2 gives 2e6 / 4 / 1000 = 500 MM.
                    val.divide(basin.getDrainageArea().getSquareKilometers().value());
                    val.divide(1000.0);
                    statistics.add(new StatisticValue(SummaryStatistic.OBSERVED_INFLOW_DEPTH, val, "MM"));
                }
                statistics.add(new StatisticValue(SummaryStatistic.OBSERVED_INFLOW_AVERAGE, new HecDouble(this.inflow.getAverage()), "M3/S"));
            }
            else {
                statistics.add(new StatisticValue(SummaryStatistic.OBSERVED_INFLOW_MINIMUM, new HecDouble(this.inflow.getMin()), "CFS"));
                statistics.add(new StatisticValue(SummaryStatistic.OBSERVED_INFLOW_MINIMUM_TIME, this.inflow.getTimeOfMin(), ""));
                statistics.add(new StatisticValue(SummaryStatistic.OBSERVED_INFLOW_MAXIMUM, new HecDouble(this.inflow.getMax()), "CFS"));
                statistics.add(new StatisticValue(SummaryStatistic.OBSERVED_INFLOW_MAXIMUM_TIME, this.inflow.getTimeOfMax(), ""));
                final HecDouble val = new HecDouble(this.inflow.getVolume());
                // The tracked volume divided by 43560 is reported as AC-FT; for example 87120
                // becomes 2.
                val.divide(43560.0);
                statistics.add(new StatisticValue(SummaryStatistic.OBSERVED_INFLOW_VOLUME, val, "AC-FT"));
                if (basin.getDrainageArea().isDefined() && basin.getDrainageArea().isGreaterThan(0.0)) {
                    final HecDouble val2 = new HecDouble(this.inflow.getVolume());
                    // Depth is volume times 12 over square miles times 5280 times 5280: a volume
                    // of 27,878,400 over 1 square mile gives 12 IN.
                    val2.multiply(12.0);
                    val2.divide(basin.getDrainageArea().getSquareMiles().value() * 5280.0 * 5280.0);
                    statistics.add(new StatisticValue(SummaryStatistic.OBSERVED_INFLOW_DEPTH, val2, "IN"));
                }
                statistics.add(new StatisticValue(SummaryStatistic.OBSERVED_INFLOW_AVERAGE, new HecDouble(this.inflow.getAverage()), "CFS"));
            }
        }
        // Under code 2 the storage extremes are multiplied by 1000 and labelled M3, so a tracked
        // 2.5 is reported as 2500 M3; under other codes the tracked value is labelled AC-FT
        // unchanged.
        if (this.storage != null && this.storage.hasValue()) {
            if (this.storage.getCode() == 2) {
                final HecDouble min = new HecDouble(this.storage.getMinimum());
                min.multiply(1000.0);
                statistics.add(new StatisticValue(SummaryStatistic.STORAGE_MINIMUM, min, "M3"));
                statistics.add(new StatisticValue(SummaryStatistic.STORAGE_MINIMUM_TIME, this.storage.getMinimumTime(), ""));
                final HecDouble max = new HecDouble(this.storage.getMaximum());
                max.multiply(1000.0);
                statistics.add(new StatisticValue(SummaryStatistic.STORAGE_MAXIMUM, max, "M3"));
                statistics.add(new StatisticValue(SummaryStatistic.STORAGE_MAXIMUM_TIME, this.storage.getMaximumTime(), ""));
            }
            else {
                statistics.add(new StatisticValue(SummaryStatistic.STORAGE_MINIMUM, new HecDouble(this.storage.getMinimum()), "AC-FT"));
                statistics.add(new StatisticValue(SummaryStatistic.STORAGE_MINIMUM_TIME, this.storage.getMinimumTime(), ""));
                statistics.add(new StatisticValue(SummaryStatistic.STORAGE_MAXIMUM, new HecDouble(this.storage.getMaximum()), "AC-FT"));
                statistics.add(new StatisticValue(SummaryStatistic.STORAGE_MAXIMUM_TIME, this.storage.getMaximumTime(), ""));
            }
        }
        // Observed storage follows the same rule as simulated storage, times 1000 to M3 under code
        // 2.
        if (this.observedStorage != null && this.observedStorage.hasValue()) {
            if (this.observedStorage.getCode() == 2) {
                final HecDouble observedMin = new HecDouble(this.observedStorage.getMinimum());
                observedMin.multiply(1000.0);
                statistics.add(new StatisticValue(SummaryStatistic.OBSERVED_STORAGE_MINIMUM, observedMin, "M3"));
                statistics.add(new StatisticValue(SummaryStatistic.OBSERVED_STORAGE_MINIMUM_TIME, this.observedStorage.getMinimumTime(), ""));
                final HecDouble observedMax = new HecDouble(this.observedStorage.getMaximum());
                observedMax.multiply(1000.0);
                statistics.add(new StatisticValue(SummaryStatistic.OBSERVED_STORAGE_MAXIMUM, observedMax, "M3"));
                statistics.add(new StatisticValue(SummaryStatistic.OBSERVED_STORAGE_MAXIMUM_TIME, this.observedStorage.getMaximumTime(), ""));
            }
            else {
                statistics.add(new StatisticValue(SummaryStatistic.OBSERVED_STORAGE_MINIMUM, new HecDouble(this.observedStorage.getMinimum()), "AC-FT"));
                statistics.add(new StatisticValue(SummaryStatistic.OBSERVED_STORAGE_MINIMUM_TIME, this.observedStorage.getMinimumTime(), ""));
                statistics.add(new StatisticValue(SummaryStatistic.OBSERVED_STORAGE_MAXIMUM, new HecDouble(this.observedStorage.getMaximum()), "AC-FT"));
                statistics.add(new StatisticValue(SummaryStatistic.OBSERVED_STORAGE_MAXIMUM_TIME, this.observedStorage.getMaximumTime(), ""));
            }
        }
        // Elevations need no scaling: code 2 labels them M, any other code FT.
        if (this.poolElevation != null && this.poolElevation.hasValue()) {
            if (this.poolElevation.getCode() == 2) {
                statistics.add(new StatisticValue(SummaryStatistic.POOL_ELEVATION_MINIMUM, new HecDouble(this.poolElevation.getMinimum()), "M"));
                statistics.add(new StatisticValue(SummaryStatistic.POOL_ELEVATION_MINIMUM_TIME, this.poolElevation.getMinimumTime(), ""));
                statistics.add(new StatisticValue(SummaryStatistic.POOL_ELEVATION_MAXIMUM, new HecDouble(this.poolElevation.getMaximum()), "M"));
                statistics.add(new StatisticValue(SummaryStatistic.POOL_ELEVATION_MAXIMUM_TIME, this.poolElevation.getMaximumTime(), ""));
            }
            else {
                statistics.add(new StatisticValue(SummaryStatistic.POOL_ELEVATION_MINIMUM, new HecDouble(this.poolElevation.getMinimum()), "FT"));
                statistics.add(new StatisticValue(SummaryStatistic.POOL_ELEVATION_MINIMUM_TIME, this.poolElevation.getMinimumTime(), ""));
                statistics.add(new StatisticValue(SummaryStatistic.POOL_ELEVATION_MAXIMUM, new HecDouble(this.poolElevation.getMaximum()), "FT"));
                statistics.add(new StatisticValue(SummaryStatistic.POOL_ELEVATION_MAXIMUM_TIME, this.poolElevation.getMaximumTime(), ""));
            }
        }
        if (this.observedPoolElevation != null && this.observedPoolElevation.hasValue()) {
            if (this.observedPoolElevation.getCode() == 2) {
                statistics.add(new StatisticValue(SummaryStatistic.OBSERVED_POOL_ELEVATION_MINIMUM, new HecDouble(this.observedPoolElevation.getMinimum()), "M"));
                statistics.add(new StatisticValue(SummaryStatistic.OBSERVED_POOL_ELEVATION_MINIMUM_TIME, this.observedPoolElevation.getMinimumTime(), ""));
                statistics.add(new StatisticValue(SummaryStatistic.OBSERVED_POOL_ELEVATION_MAXIMUM, new HecDouble(this.observedPoolElevation.getMaximum()), "M"));
                statistics.add(new StatisticValue(SummaryStatistic.OBSERVED_POOL_ELEVATION_MAXIMUM_TIME, this.observedPoolElevation.getMaximumTime(), ""));
            }
            else {
                statistics.add(new StatisticValue(SummaryStatistic.OBSERVED_POOL_ELEVATION_MINIMUM, new HecDouble(this.observedPoolElevation.getMinimum()), "FT"));
                statistics.add(new StatisticValue(SummaryStatistic.OBSERVED_POOL_ELEVATION_MINIMUM_TIME, this.observedPoolElevation.getMinimumTime(), ""));
                statistics.add(new StatisticValue(SummaryStatistic.OBSERVED_POOL_ELEVATION_MAXIMUM, new HecDouble(this.observedPoolElevation.getMaximum()), "FT"));
                statistics.add(new StatisticValue(SummaryStatistic.OBSERVED_POOL_ELEVATION_MAXIMUM_TIME, this.observedPoolElevation.getMaximumTime(), ""));
            }
        }
        statistics.addAll(comparisons);
        return statistics;
    }

    /**
     * Does nothing for a reservoir without an observed inflow record, so callers need not check
     * first.
     */
    public void addInflows(final double[] values) {
        if (this.inflow != null) {
            this.inflow.addValues(values);
        }
    }

    /**
     * Only takes effect when observed inflow is tracked; otherwise the code is ignored.
     */
    public void convertInflowUnits(final int code) {
        if (this.inflow != null) {
            this.inflow.setCode(code);
        }
    }

    /**
     * The tracker skips the missing value marker, NaN and infinities, but the list keeps every
     * value, so each index still matches its step for the comparisons.
     */
    public void addStorage(final double value) {
        this.storage.add(value);
        this.storageValues.add(value);
    }

    /**
     * Like addStorage, the list keeps every value while the tracker keeps only valid ones.
     */
    public void addPoolElevation(final double value) {
        this.poolElevation.add(value);
        this.poolElevationValues.add(value);
    }

    /**
     * Requires an observed storage record, since only then does the tracker exist; buildStatistics
     * calls this right after a reset.
     */
    public void addObservedStorage(final double[] values) {
        this.observedStorage.addAll(values);
    }

    /**
     * Requires an observed pool elevation record, since only then does the tracker exist.
     */
    public void addObservedPoolElevation(final double[] values) {
        this.observedPoolElevation.addAll(values);
    }

    /**
     * Sets the unit code that buildStatistics reads to choose labels and whether storage is
     * multiplied by 1000.
     */
    public void convertStorageUnits(final int code) {
        this.storage.setCode(code);
    }

    public void convertPoolElevationUnits(final int code) {
        this.poolElevation.setCode(code);
    }

    /**
     * Like addObservedStorage, needs the observed storage tracker to exist.
     */
    public void convertObservedStorageUnits(final int code) {
        this.observedStorage.setCode(code);
    }

    public void convertObservedPoolElevationUnits(final int code) {
        this.observedPoolElevation.setCode(code);
    }
}
