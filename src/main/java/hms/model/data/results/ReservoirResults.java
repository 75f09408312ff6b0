package hms.model.data.results;

import hec.heclib.util.HecDouble;

import hms.model.basin.ReservoirElement;
import hms.model.basin.BasinElement;
import hms.model.data.gage.GageType;

import java.time.LocalDateTime;
import java.util.List;

/**
 * Statistics for a reservoir element: simulated storage and pool elevation always, and observed
 * inflow, storage and pool elevation only when the element has that data. The tracker code 2
 * reports metric units; any other code reports English units.
 */
public class ReservoirResults extends BasinResults {
    private FlowStatistics inflow;
    private final StorageTracker storage;
    private StorageTracker observedStorage;
    private final MinMaxTracker poolElevation;
    private MinMaxTracker observedPoolElevation;

    /**
     * The observed trackers stay null unless the element has matching observed data. Every method
     * that uses them either checks for null or must only be called when that data exists.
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
        super.setRecording(recording);
        // Only the simulated storage and pool elevation restart when recording stops. Inflow and
        // the observed trackers keep their values, since they are filled from whole arrays.
        if (!recording) {
            this.storage.reset();
            this.poolElevation.reset();
        }
    }

    @Override
    public List<StatisticValue> buildStatistics() {
        final List<StatisticValue> statistics = super.buildStatistics();
        // The observed records are read afresh from their gages over the steps computed, as the
        // observed flow is, in English units as the trackers' default code reports them.
        final ReservoirElement reservoir = (ReservoirElement) this.getBasinElement();
        if (this.observedStorage != null) {
            this.observedStorage.reset();
            this.addObservedStorage(this.observedValues(reservoir.getObservedStorageGage(), GageType.STORAGE_GAGE, 1));
        }
        if (this.observedPoolElevation != null) {
            this.observedPoolElevation.reset();
            this.addObservedPoolElevation(this.observedValues(reservoir.getReservoirData().getObservedPoolElevationGage(),
                    GageType.STAGE_GAGE, 1));
        }
        // Inflow statistics are written only after the inflow tracker reports itself complete.
        if (this.inflow != null && this.inflow.isComplete()) {
            final BasinElement basin = this.getBasinElement();
            if (this.inflow.getCode() == 2) {
                statistics.add(new StatisticValue(SummaryStatistic.OBSERVED_INFLOW_MINIMUM, new HecDouble(this.inflow.getMin()), "M3/S"));
                statistics.add(new StatisticValue(SummaryStatistic.OBSERVED_INFLOW_MINIMUM_TIME, this.inflow.getTimeOfMin(), ""));
                statistics.add(new StatisticValue(SummaryStatistic.OBSERVED_INFLOW_MAXIMUM, new HecDouble(this.inflow.getMax()), "M3/S"));
                statistics.add(new StatisticValue(SummaryStatistic.OBSERVED_INFLOW_MAXIMUM_TIME, this.inflow.getTimeOfMax(), ""));
                statistics.add(new StatisticValue(SummaryStatistic.OBSERVED_INFLOW_VOLUME, new HecDouble(this.inflow.getVolume()), "M3"));
                // Depth needs a positive drainage area. Otherwise the row is left out rather than
                // dividing by zero.
                if (basin.getDrainageArea().isDefined() && basin.getDrainageArea().isGreaterThan(0.0)) {
                    // Volume in cubic metres over area in square kilometres gives metres per 1e6.
                    // Dividing by 1000 gives millimetres, so 1000 M3 over 1 km2 is 1 MM.
                    final HecDouble val = new HecDouble(this.inflow.getVolume());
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
                // Volume here is in cubic feet. An acre is 43560 square feet, so 87120 cubic feet
                // is 2 AC-FT.
                final HecDouble val = new HecDouble(this.inflow.getVolume());
                val.divide(43560.0);
                statistics.add(new StatisticValue(SummaryStatistic.OBSERVED_INFLOW_VOLUME, val, "AC-FT"));
                if (basin.getDrainageArea().isDefined() && basin.getDrainageArea().isGreaterThan(0.0)) {
                    final HecDouble val2 = new HecDouble(this.inflow.getVolume());
                    // Cubic feet times 12 over the area in square feet gives inches. Over 1 square
                    // mile, 2,323,200 cubic feet is 1 IN.
                    val2.multiply(12.0);
                    val2.divide(basin.getDrainageArea().getSquareMiles().value() * 5280.0 * 5280.0);
                    statistics.add(new StatisticValue(SummaryStatistic.OBSERVED_INFLOW_DEPTH, val2, "IN"));
                }
                statistics.add(new StatisticValue(SummaryStatistic.OBSERVED_INFLOW_AVERAGE, new HecDouble(this.inflow.getAverage()), "CFS"));
            }
        }
        if (this.storage != null && this.storage.hasValue()) {
            // In metric the tracker holds thousands of cubic metres, so 12.5 becomes 12,500 M3.
            // English values are already acre-feet.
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
        if (this.observedStorage != null && this.observedStorage.hasValue()) {
            // The same scaling as simulated storage: thousands of cubic metres in metric,
            // acre-feet otherwise.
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
        return statistics;
    }

    /**
     * Ignored when the element has no observed inflow.
     */
    public void addInflows(final double[] values) {
        if (this.inflow != null) {
            this.inflow.addValues(values);
        }
    }

    public void convertInflowUnits(final int code) {
        if (this.inflow != null) {
            this.inflow.setCode(code);
        }
    }

    public void addStorage(final double value) {
        this.storage.add(value);
    }

    public void addPoolElevation(final double value) {
        this.poolElevation.add(value);
    }

    /**
     * Precondition: the element has observed storage, or this field is null.
     */
    public void addObservedStorage(final double[] values) {
        this.observedStorage.addAll(values);
    }

    /**
     * Precondition: the element has observed pool elevation data, or this field is null.
     */
    public void addObservedPoolElevation(final double[] values) {
        this.observedPoolElevation.addAll(values);
    }

    public void convertStorageUnits(final int code) {
        this.storage.setCode(code);
    }

    public void convertPoolElevationUnits(final int code) {
        this.poolElevation.setCode(code);
    }

    public void convertObservedStorageUnits(final int code) {
        this.observedStorage.setCode(code);
    }

    public void convertObservedPoolElevationUnits(final int code) {
        this.observedPoolElevation.setCode(code);
    }
}
