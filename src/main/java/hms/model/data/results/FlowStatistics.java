/*
 * Accumulates one flow series step by step. It tracks the minimum and maximum with the steps where
 * they occur, a trapezoidal volume and a running average. Each addValue call uses one interval
 * even when the value is rejected, so a step index becomes a time as the start time plus the index
 * times the interval. reset returns every field to its empty state, matching the constructor.
 */
package hms.model.data.results;

import java.time.LocalDateTime;

public class FlowStatistics extends IntervalAccumulator {
    /**
     * NaN means no valid value yet; isComplete and the getters test for it.
     */
    private double minValue;
    private int minIndex;
    private double maxValue;
    private int maxIndex;
    /**
     * The last accepted value, which the next accepted value pairs with to form a trapezoid; it
     * stays NaN until the first value arrives, so that value adds no volume.
     */
    private double previousValue;
    private double volume;
    private double average;
    private int count;

    FlowStatistics(LocalDateTime startTime, int intervalMinutes) {
        super(startTime, intervalMinutes);
        this.minValue = Double.NaN;
        this.minIndex = -1;
        this.maxValue = Double.NaN;
        this.maxIndex = -1;
        this.previousValue = Double.NaN;
        this.volume = 0.0;
        this.average = Double.NaN;
        this.count = 0;
    }

    @Override
    public void reset() {
        super.reset();
        this.minValue = Double.NaN;
        this.minIndex = -1;
        this.maxValue = Double.NaN;
        this.maxIndex = -1;
        this.previousValue = Double.NaN;
        this.volume = 0.0;
        this.average = Double.NaN;
        this.count = 0;
    }

    public boolean isComplete() {
        return !Double.isNaN(minValue) && !Double.isNaN(maxValue) && !Double.isNaN(average);
    }

    public void addValue(double value) {
        try {
            // The missing-value marker -Float.MAX_VALUE, negatives, NaN and infinities are
            // skipped. A skipped value leaves previousValue unchanged, so the next valid value
            // pairs with the last valid one.
            if (   value == -Float.MAX_VALUE
                || value < 0.0
                || Double.isNaN(value)
                || Double.isInfinite(value)) {
                return;
            }

            if (value > maxValue || Double.isNaN(maxValue)) {
                maxValue = value;
                // This is the step count before the finally block increments it.
                maxIndex = getStepCount();
            }

            if (value < minValue || Double.isNaN(minValue)) {
                minValue = value;
                minIndex = getStepCount();
            }

            if (Double.isNaN(previousValue)) {
                previousValue = value;
            } else {
                // Trapezoid area in value times seconds: a 60-minute interval with 10 then 20 adds
                // 60 * 60 * 0.5 * 30 = 54,000.
                this.volume += getIntervalMinutes() * 60.0 * 0.5 * (previousValue + value);
                previousValue = value;
            }

            // running average, updated without keeping a sum of all ordinates
            if (count == 0) {
                average = value;
                count++;
            } else {
                // Example: an average of 15 over 2 values, then 30 arrives, gives (30 + 2 * 15) /
                // 3 = 20.
                average = (value + count * average) / (count + 1);
                count++;
            }

        } finally {
            // Placed in finally so that rejected values still take a step and later times stay
            // aligned.
            incrementStepCount();
        }
    }

    public void addValues(double[] values) {
        for (int i=0; i < values.length; i++) {
            addValue(values[i]);
        }
    }

    public double getMax() {
        if (Double.isNaN(maxValue)) {
            // With no valid value this returns the same -Float.MAX_VALUE marker that addValue
            // rejects on input.
            return -Float.MAX_VALUE;
        }
        return maxValue;
    }

    public LocalDateTime getTimeOfMax() {
        if (Double.isNaN(maxValue)) {
            return null;
        }
        // Example: maxIndex 3 with a 15-minute interval gives the start time plus 45 minutes; the
        // long cast keeps the product from overflowing an int.
        return getStartTime().plusMinutes((long) maxIndex * getIntervalMinutes());
    }

    public double getMin() {
        if (Double.isNaN(minValue)) {
            return -Float.MAX_VALUE;
        }
        return minValue;
    }

    public LocalDateTime getTimeOfMin() {
        if (Double.isNaN(minValue)) {
            return null;
        }
        return getStartTime().plusMinutes((long)minIndex * getIntervalMinutes());
    }

    public double getVolume() {
        return volume;
    }

    public double getAverage() {
        return average;
    }

}
