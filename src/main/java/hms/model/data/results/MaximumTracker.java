/*
 * Tracks the largest valid value fed in one per step, the step at which it first occurred, and the
 * total of every rise between accepted values. Each call to add counts one step, even when the
 * value is rejected, so a stored step index turns into a time as start plus index times the
 * interval in minutes.
 */
package hms.model.data.results;

import java.time.LocalDateTime;

public class MaximumTracker extends IntervalAccumulator {
    private double maximum = Double.NaN;
    private int maximumIndex = -1;
    private double previous = 0.0;
    private double riseTotal = 0.0;

    public MaximumTracker(final LocalDateTime start, final int interval) {
        super(start, interval);
    }

    @Override
    public void reset() {
        super.reset();
        this.maximum = Double.NaN;
        this.maximumIndex = -1;
        this.previous = 0.0;
        this.riseTotal = 0.0;
    }

    public boolean hasValue() {
        return !Double.isNaN(this.maximum);
    }

    /**
     * Negative, NaN and infinite values are skipped, but the finally block still advances the step
     * count so later maxima keep their true times. Rises are measured from the last accepted
     * value, starting from 0.0, so the values 2, 5, 3, 4 give a rise total of 2 + 3 + 0 + 1 = 6.
     */
    public void add(final double value) {
        try {
            if (value < 0.0 || Double.isNaN(value) || Double.isInfinite(value)) {
                return;
            }
            // The NaN test is needed because every comparison with the initial NaN is false; a
            // later equal value does not move the step, so ties keep the earliest.
            if (value > this.maximum || Double.isNaN(this.maximum)) {
                this.maximum = value;
                this.maximumIndex = this.getStepCount();
            }
            if (value > this.previous) {
                this.riseTotal += value - this.previous;
            }
            this.previous = value;
        }
        finally {
            this.incrementStepCount();
        }
    }

    public void addAll(final double[] values) {
        for (final double value : values) {
            this.add(value);
        }
    }

    /**
     * With no accepted value this returns the missing value marker instead of NaN.
     */
    public double getMaximum() {
        if (Double.isNaN(this.maximum)) {
            // missing value marker
            return -3.4028234663852886E38;
        }
        return this.maximum;
    }

    public LocalDateTime getMaximumTime() {
        if (Double.isNaN(this.maximum)) {
            return null;
        }
        // The long cast keeps index times interval from overflowing int; index 4 with a 15-minute
        // interval gives the start plus 60 minutes.
        return this.getStartTime().plusMinutes((long) this.maximumIndex * this.getIntervalMinutes());
    }

    public double getRiseTotal() {
        return this.riseTotal;
    }
}
