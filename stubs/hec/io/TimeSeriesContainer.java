/*
 * Small working replacement of the maker's data library, written from this project's callers:
 * the time-series record that flows between the code and the data files.
 */
package hec.io;

import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;

import java.util.Arrays;
import java.util.Date;

/**
 * A time series: values at times, with the record's pathname, units, data type and interval.
 * The public fields are the record itself; the accessors keep the fields in step.
 *
 * <p>{@link #times} counts units of {@link #getTimeGranularitySeconds()} since 01JAN1970 00:00,
 * minutes unless set otherwise, like {@link HecTime#value()}.</p>
 */
public class TimeSeriesContainer {

    /** The record pathname, "/A/B/C/D/E/F/". */
    public String fullName = "";

    /** The location, the B part of the pathname; kept in step by the pathname setters. */
    public String location = "";

    /** The parameter, the C part of the pathname; kept in step by the pathname setters. */
    public String parameter = "";

    /** The interval in minutes, 0 for irregular data. */
    public int interval;

    /** The number of values held. */
    public int numberValues;

    /** Decimal places for display, negative when none is fixed. */
    public int precision = -1;

    /** Quality flags, one per value, or null. */
    public int[] quality;

    /** Extended quality flags, one row per value, or null. */
    public int[][] quality7;

    /** The window start of a read, or the first time of the values. */
    public HecTime startHecTime;

    /** The window end of a read, or the last time of the values. */
    public HecTime endHecTime;

    /** The times, one per value. */
    public int[] times;

    /** The data type, such as "INST-VAL" or "PER-CUM". */
    public String type = "";

    /** The units label, such as "CFS". */
    public String units = "";

    /** The values, one per time; the missing-value marker for gaps. */
    public double[] values;

    /** Seconds in one unit of {@link #times}. */
    private int timeGranularitySeconds = 60;

    /**
     * Returns the pathname.
     *
     * @return the pathname
     */
    public String getFullName() {
        return fullName;
    }

    /**
     * Sets the pathname.
     *
     * @param fullName the pathname
     */
    public void setFullName(String fullName) {
        this.fullName = fullName;
        String[] parts = fullName == null ? new String[0] : fullName.split("/", -1);
        location = parts.length > 2 ? parts[2] : "";
        parameter = parts.length > 3 ? parts[3] : "";
    }

    /**
     * Returns the record name, which is its pathname.
     *
     * @return the pathname
     */
    public String getName() {
        return fullName;
    }

    /**
     * Sets the record name, which is its pathname.
     *
     * @param name the pathname
     */
    public void setName(String name) {
        setFullName(name);
    }

    /**
     * The parameter, the C part of the pathname.
     *
     * @return the parameter, empty when the pathname has none
     */
    public String getParameterName() {
        return parameter;
    }

    /**
     * Returns the units label.
     *
     * @return the units
     */
    public String getUnits() {
        return units;
    }

    /**
     * Sets the units label.
     *
     * @param units the units
     */
    public void setUnits(String units) {
        this.units = units;
    }

    /**
     * Returns the data type.
     *
     * @return the type, such as "PER-CUM"
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the data type.
     *
     * @param type the type, such as "PER-CUM"
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the number of values.
     *
     * @return the count
     */
    public int getNumberValues() {
        return numberValues;
    }

    /**
     * Returns the value at an index.
     *
     * @param index the index
     * @return the value
     */
    public double getValue(int index) {
        return values[index];
    }

    /**
     * Returns the values, trimmed to the count.
     *
     * @return a copy of the values, empty when none
     */
    public double[] getValues() {
        return values == null ? new double[0] : Arrays.copyOf(values, numberValues);
    }

    /**
     * Sets the values; the count follows them.
     *
     * @param values the values
     */
    public void setValues(double[] values) {
        this.values = values;
        this.numberValues = values == null ? 0 : values.length;
    }

    /**
     * Sets the times from an array of times, in this container's time unit.
     *
     * @param timeArray the times
     */
    public void setTimes(HecTimeArray timeArray) {
        times = new int[timeArray.numberElements()];
        for (int i = 0; i < times.length; i++) {
            times[i] = (int) Math.floorDiv(timeArray.element(i).getTimeInMillis(),
                    timeGranularitySeconds * 1000L);
        }
        if (times.length > 0) {
            startHecTime = new HecTime(timeArray.element(0));
            endHecTime = new HecTime(timeArray.element(times.length - 1));
        }
    }

    /**
     * Returns the times as an array of times.
     *
     * @return the times, one per value
     */
    public HecTimeArray getTimes() {
        int n = times == null ? 0 : Math.min(times.length, numberValues);
        HecTimeArray timeArray = new HecTimeArray(n);
        for (int i = 0; i < n; i++) {
            timeArray.set(i, getHecTime(i));
        }
        return timeArray;
    }

    /**
     * Returns the time at an index.
     *
     * @param index the index
     * @return a new time
     */
    public HecTime getHecTime(int index) {
        return new HecTime(new Date(times[index] * (timeGranularitySeconds * 1000L)), 0);
    }

    /**
     * Sets the seconds in one unit of {@link #times}: 60 for minutes.
     *
     * @param seconds the seconds per unit
     */
    public void setTimeGranularitySeconds(int seconds) {
        this.timeGranularitySeconds = seconds;
    }

    /**
     * Returns the seconds in one unit of {@link #times}.
     *
     * @return the seconds per unit
     */
    public int getTimeGranularitySeconds() {
        return timeGranularitySeconds;
    }

    /**
     * The start of the read window, or the first time of the values.
     *
     * @return a copy of the time, undefined when neither is known
     */
    public HecTime getStartTime() {
        if (startHecTime != null && startHecTime.isDefined()) {
            return new HecTime(startHecTime);
        }
        return times != null && numberValues > 0 ? getHecTime(0) : new HecTime();
    }

    /**
     * Sets the start of the window to read.
     *
     * @param start the start time
     */
    public void setStartTime(HecTime start) {
        startHecTime = start == null ? null : new HecTime(start);
    }

    /**
     * The end of the read window, or the last time of the values.
     *
     * @return a copy of the time, undefined when neither is known
     */
    public HecTime getEndTime() {
        if (endHecTime != null && endHecTime.isDefined()) {
            return new HecTime(endHecTime);
        }
        return times != null && numberValues > 0 ? getHecTime(numberValues - 1) : new HecTime();
    }

    /**
     * Sets the end of the window to read.
     *
     * @param end the end time
     */
    public void setEndTime(HecTime end) {
        endHecTime = end == null ? null : new HecTime(end);
    }
}
