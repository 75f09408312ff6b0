/*
 * Tracks minimum and maximum storage with their times, plus the first and last accepted values,
 * over values fed in one per step. Skipped values, the missing value marker, NaN and infinities,
 * still advance the step, so times derived as start plus index times interval stay aligned.
 * Getters return the missing value marker, or a null time, until a value has been accepted.
 */
package hms.model.data.results;

import java.time.LocalDateTime;

public class StorageTracker extends IntervalAccumulator {
    private double minimum = Double.NaN;
    private int minimumIndex = -1;
    private double maximum = Double.NaN;
    private int maximumIndex = -1;
    private double first = Double.NaN;
    private double last = Double.NaN;

    StorageTracker(final LocalDateTime start, final int interval) {
        super(start, interval);
    }

    @Override
    public void reset() {
        super.reset();
        this.minimum = Double.NaN;
        this.minimumIndex = -1;
        this.maximum = Double.NaN;
        this.maximumIndex = -1;
        this.first = Double.NaN;
        this.last = Double.NaN;
    }

    /**
     * All four fields are first set by the same accepted value, so this turns true with the first
     * valid storage.
     */
    public boolean hasValue() {
        return !Double.isNaN(this.minimum) && !Double.isNaN(this.maximum) && !Double.isNaN(this.first) && !Double.isNaN(this.last);
    }

    public void add(final double value) {
        try {
            // skip the missing value marker
            if (value == -3.4028234663852886E38 || Double.isNaN(value) || Double.isInfinite(value)) {
                return;
            }
            // first is set once and kept, while last follows every accepted value, so the run 5,
            // NaN, 8 gives first 5 and last 8.
            if (Double.isNaN(this.first)) {
                this.first = value;
            }
            // The NaN tests seed each extreme from the first accepted value; strict comparisons
            // keep the earliest step of a repeated extreme.
            if (value > this.maximum || Double.isNaN(this.maximum)) {
                this.maximum = value;
                this.maximumIndex = this.getStepCount();
            }
            if (value < this.minimum || Double.isNaN(this.minimum)) {
                this.minimum = value;
                this.minimumIndex = this.getStepCount();
            }
            this.last = value;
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
        // For example, a minimum at index 2 with a 30-minute interval lies 60 minutes after the
        // start; the long cast keeps the product from overflowing int.
        return this.getStartTime().plusMinutes((long) this.minimumIndex * this.getIntervalMinutes());
    }
}
