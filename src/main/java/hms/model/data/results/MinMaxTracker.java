/*
 * Tracks the smallest and largest valid values fed in one per step and the first step at which
 * each occurred, turning those steps into times from the start. Unlike MaximumTracker, negative
 * values count; the missing value marker, NaN and infinities are skipped but still advance the
 * step, so every later index still matches its time.
 */
package hms.model.data.results;

import java.time.LocalDateTime;

public class MinMaxTracker extends IntervalAccumulator {
    private double minimum = Double.NaN;
    private int minimumIndex = -1;
    private double maximum = Double.NaN;
    private int maximumIndex = -1;

    MinMaxTracker(final LocalDateTime start, final int interval) {
        super(start, interval);
    }

    @Override
    public void reset() {
        super.reset();
        this.minimum = Double.NaN;
        this.minimumIndex = -1;
        this.maximum = Double.NaN;
        this.maximumIndex = -1;
    }

    /**
     * Both extremes are first set by the same accepted value, so this turns true with the first
     * valid value.
     */
    public boolean hasValue() {
        return !Double.isNaN(this.minimum) && !Double.isNaN(this.maximum);
    }

    public void add(final double value) {
        try {
            // skip the missing value marker
            if (value == -3.4028234663852886E38 || Double.isNaN(value) || Double.isInfinite(value)) {
                return;
            }
            // The NaN tests seed both extremes from the first accepted value, since any comparison
            // with NaN is false; strict comparisons keep the earliest step of a repeated extreme.
            if (value > this.maximum || Double.isNaN(this.maximum)) {
                this.maximum = value;
                this.maximumIndex = this.getStepCount();
            }
            if (value < this.minimum || Double.isNaN(this.minimum)) {
                this.minimum = value;
                this.minimumIndex = this.getStepCount();
            }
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

    public double getMaximum() {
        if (Double.isNaN(this.maximum)) {
            return -3.4028234663852886E38;
        }
        return this.maximum;
    }

    public LocalDateTime getMaximumTime() {
        if (Double.isNaN(this.maximum)) {
            return null;
        }
        return this.getStartTime().plusMinutes((long) this.maximumIndex * this.getIntervalMinutes());
    }

    /**
     * Returns the missing value marker, and the matching time getter returns null, until a value
     * has been accepted.
     */
    public double getMinimum() {
        if (Double.isNaN(this.minimum)) {
            return -3.4028234663852886E38;
        }
        return this.minimum;
    }

    public LocalDateTime getMinimumTime() {
        if (Double.isNaN(this.minimum)) {
            return null;
        }
        // For example, a minimum at index 3 with a 60-minute interval lies 180 minutes after the
        // start.
        return this.getStartTime().plusMinutes((long) this.minimumIndex * this.getIntervalMinutes());
    }
}
