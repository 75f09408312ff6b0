package hms.model.met.temperature;

import hms.util.StringUtil;

import java.time.LocalDate;

/**
 * Collects the temperatures of the steps of one day for a record and, when the day is done,
 * stores the day's minimum, maximum and average in the record's daily series. Missing values are
 * left out; a day without any value stores nothing.
 */
class TemperatureAccumulator {

    /** The record's temperature component. */
    private final MetDataSource target;
    private double sum;
    private int count;
    private double min = Double.POSITIVE_INFINITY;
    private double max = Double.NEGATIVE_INFINITY;

    /**
     * @param target the record's temperature component
     */
    TemperatureAccumulator(MetDataSource target) {
        this.target = target;
    }

    /**
     * @param temperature the temperature of a step of the day
     */
    void accumulate(double temperature) {
        if (!StringUtil.isValid(temperature)) {
            return;
        }
        sum += temperature;
        count++;
        min = Math.min(min, temperature);
        max = Math.max(max, temperature);
    }

    /**
     * Stores the day's values and starts a new day.
     *
     * @param date the day
     */
    void flush(LocalDate date) {
        if (count > 0) {
            target.getDailyMinSeries().setDailyValue(date, min);
            target.getDailyMaxSeries().setDailyValue(date, max);
            target.getDailyMeanSeries().setDailyValue(date, sum / count);
        }
        sum = 0.0;
        count = 0;
        min = Double.POSITIVE_INFINITY;
        max = Double.NEGATIVE_INFINITY;
    }
}
