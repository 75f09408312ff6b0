/*
 * Tracks the smallest and largest finite sample in a series and the step at which each first
 * occurred, and turns that step into a time from the inherited start and interval. Every call to
 * addValue counts a step, even when the value is skipped, so later values keep their true
 * positions. NaN fields mean nothing has been kept yet, and the getters then report the undefined
 * marker or a null time.
 */
package hms.model.data.results;

import java.time.LocalDateTime;

public class MinMaxTracker2 extends IntervalAccumulator {
    private double minValue;
    private int minStep;
    private double maxValue;
    private int maxStep;

    MinMaxTracker2(LocalDateTime startTime, int intervalMinutes) {
        super(startTime, intervalMinutes);
        minValue = Double.NaN;
        minStep = -1;
        maxValue = Double.NaN;
        maxStep = -1;
    }

    @Override
    public void reset() {
        super.reset();
        minValue = Double.NaN;
        minStep = -1;
        maxValue = Double.NaN;
        maxStep = -1;
    }

    public boolean hasExtremes() {
        return !Double.isNaN(minValue) && !Double.isNaN(maxValue);
    }

    /**
     * Example: start 00:00, a 15-minute interval and values 5, the undefined marker, then 2. The
     * maximum is 5 at step 0, giving 00:00. The minimum is 2 at step 2, giving 00:30. Strict
     * comparisons keep the first step of a tied extreme.
     */
    public void addValue(double v) {
        try {
            // skip the undefined marker and non-finite values
            if ((v == -3.4028234663852886E38) || Double.isNaN(v) || Double.isInfinite(v)) {
                return;
            }
            if ((v > maxValue) || Double.isNaN(maxValue)) {
                maxValue = v;
                maxStep = getStepCount();
            }
            if ((v < minValue) || Double.isNaN(minValue)) {
                minValue = v;
                minStep = getStepCount();
            }
        } finally {
            incrementStepCount();
        }
    }

    public double getMax() {
        if (Double.isNaN(maxValue)) {
            return -3.4028234663852886E38;
        }
        return maxValue;
    }

    public LocalDateTime getMaxTime() {
        if (Double.isNaN(maxValue)) {
            return null;
        }
        return getStartTime().plusMinutes(((long) maxStep) * getIntervalMinutes());
    }

    public double getMin() {
        if (Double.isNaN(minValue)) {
            return -3.4028234663852886E38;
        }
        return minValue;
    }

    public LocalDateTime getMinTime() {
        if (Double.isNaN(minValue)) {
            return null;
        }
        return getStartTime().plusMinutes(((long) minStep) * getIntervalMinutes());
    }

}
