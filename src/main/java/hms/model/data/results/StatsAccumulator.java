/*
 * Keeps running statistics over values fed in one per step: extremes, sum, running mean and a time
 * integral. A rejected value still counts a step in the base accumulator but takes no part in any
 * statistic.
 */
package hms.model.data.results;

import hms.util.StringUtil;

import java.time.LocalDateTime;

public class StatsAccumulator extends IntervalAccumulator {
    private double minimum = Double.MAX_VALUE;
    private double maximum = -Double.MAX_VALUE;
    private double sum = 0.0;
    private double mean;
    private double integral;
    private double last = Double.NaN;
    private int count;

    StatsAccumulator(final LocalDateTime start, final int interval) {
        super(start, interval);
        this.mean = Double.NaN;
        this.integral = 0.0;
        this.count = 0;
    }

    @Override
    public void reset() {
        super.reset();
        this.minimum = Double.MAX_VALUE;
        this.maximum = -Double.MAX_VALUE;
        this.sum = 0.0;
        this.last = Double.NaN;
        this.mean = Double.NaN;
        this.integral = 0.0;
        this.count = 0;
    }

    public void add(final double value) {
        try {
            // Values the StringUtil check rejects return at once, and the finally block still
            // advances the step count.
            if (!StringUtil.isValidNumber(value)) {
                return;
            }
            if (value < this.minimum) {
                this.minimum = value;
            }
            if (value > this.maximum) {
                this.maximum = value;
            }
            this.sum += value;
            // The integral uses consecutive accepted values: with a 60-minute interval, 10
            // followed by 20 adds 3600 s times 15 = 54000.
            if (!Double.isNaN(this.last)) {
                // trapezoidal integration over the interval, in seconds
                this.integral += this.getIntervalMinutes() * 60.0 * 0.5 * (this.last + value);
            }
            this.last = value;
            if (this.count == 0) {
                this.mean = value;
            }
            else {
                // An incremental mean: with a mean of 4 over two values, adding 7 gives (7 + 2 ×
                // 4) / 3 = 5 without keeping every value.
                this.mean = (value + this.count * this.mean) / (this.count + 1);
            }
            ++this.count;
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
     * The starting sentinel doubles as the empty marker, so NaN comes back until a value is
     * accepted.
     */
    public double getMaximum() {
        if (this.maximum == -Double.MAX_VALUE) {
            return Double.NaN;
        }
        return this.maximum;
    }

    public double getSum() {
        return this.sum;
    }

    public double getIntegral() {
        return this.integral;
    }

    /**
     * NaN until the first accepted value, while the integral stays 0 until a second one arrives.
     */
    public double getMean() {
        return this.mean;
    }
}
