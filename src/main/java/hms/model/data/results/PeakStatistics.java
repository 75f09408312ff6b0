/*
 * Tracks the largest valid value of a series, the step where it occurred, and the plain sum of
 * valid values. It rejects input by the same rules as FlowStatistics and counts steps the same
 * way.
 */
package hms.model.data.results;

import java.time.LocalDateTime;

public class PeakStatistics extends IntervalAccumulator {
    private double maxValue;
    private int maxIndex;

    private double sum;

    PeakStatistics(LocalDateTime startTime, int intervalMinutes) {
        super(startTime, intervalMinutes);
        this.maxValue = Double.NaN;
        this.maxIndex = -1;
        this.sum = 0.0;
    }

    @Override
    public void reset() {
        super.reset();
        this.maxValue = Double.NaN;
        this.maxIndex = -1;
        this.sum = 0.0;
    }

    public boolean hasValue() {
        return !Double.isNaN(maxValue);
    }

    public void addValue(double value) {
        try {
            // Rejected values still advance the step count in the finally block, so maxIndex
            // remains a step index from the start time.
            if (   value == -Float.MAX_VALUE
                    || value < 0.0
                    || Double.isNaN(value)
                    || Double.isInfinite(value)) {
                return;
            }

            if (value > maxValue || Double.isNaN(maxValue)) {
                maxValue = value;
                maxIndex = getStepCount();
            }
            // Accepted values are totalled with no interval weighting; for example, inputs 2, -1
            // and 3 sum to 5 because -1 is rejected.
            sum += value;

        } finally {
            incrementStepCount();
        }
    }

    public double getMax() {
        if (Double.isNaN(maxValue)) {
            // -Float.MAX_VALUE is returned when nothing valid was added; hasValue tells that case
            // apart.
            return -Float.MAX_VALUE;
        }
        return maxValue;
    }

    public LocalDateTime getTimeOfMax() {
        if (Double.isNaN(maxValue)) {
            return null;
        }
        return getStartTime().plusMinutes((long) maxIndex * getIntervalMinutes());
    }

    public double getSum() {
        return sum;
    }

}
