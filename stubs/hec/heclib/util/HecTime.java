/*
 * Small working replacement of the maker's data library, written from this project's callers:
 * a date and time holder with minute arithmetic, the record files' date styles and an undefined
 * state.
 */
package hec.heclib.util;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A wall-clock date and time without a zone. {@link #value()} gives it as a whole number of
 * units since 01JAN1970 00:00: minutes at {@link #MINUTE_GRANULARITY} (the default, the unit of
 * the time-series records' time arrays) or seconds at {@link #SECOND_GRANULARITY}.
 */
public class HecTime {

    /** {@link #value()} counts minutes. */
    public static final int MINUTE_GRANULARITY = 1;

    /** {@link #value()} counts seconds. */
    public static final int SECOND_GRANULARITY = 10;

    /** Day, upper-case short month and four-digit year, as in "05MAR2024". */
    private static final DateTimeFormatter DATE_FORMAT =
            DateTimeFormatter.ofPattern("ddMMMyyyy", Locale.US);

    /** "05MAR2024", "5 Mar 2024", followed by an optional time as "1345", "13:45" or "13:45:30". */
    private static final Pattern DAY_MONTH_YEAR = Pattern.compile(
            "(\\d{1,2})\\s*([A-Za-z]{3})[A-Za-z]*\\s*(\\d{4})(?:[\\s,:T]+(\\d{1,2}):?(\\d{2})(?::?(\\d{2}))?)?");

    /** "2024-03-05", followed by an optional time as "T13:45" or " 13:45:30". */
    private static final Pattern ISO = Pattern.compile(
            "(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:[\\sT]+(\\d{1,2}):(\\d{2})(?::(\\d{2}))?)?.*");

    /** Seconds since 01JAN1970 00:00 (wall clock). */
    private long seconds;

    /** Whether a time is held. */
    private boolean defined;

    /** The unit of {@link #value()}: {@link #MINUTE_GRANULARITY} or {@link #SECOND_GRANULARITY}. */
    private int granularity = MINUTE_GRANULARITY;

    /**
     * An undefined time.
     */
    public HecTime() {
    }

    /**
     * An undefined time whose {@link #value()} is in the given unit.
     *
     * @param granularity {@link #MINUTE_GRANULARITY} or {@link #SECOND_GRANULARITY}
     */
    public HecTime(int granularity) {
        setTimeGranularity(granularity);
    }

    /**
     * A copy of another time, its unit included.
     *
     * @param other the time to copy
     */
    public HecTime(HecTime other) {
        set(other);
    }

    /**
     * A time parsed from text such as "05MAR2024, 13:45", "05MAR2024:1345" or
     * "2024-03-05T13:45"; undefined when the text can't be read.
     *
     * @param dateAndTime the text
     */
    public HecTime(String dateAndTime) {
        set(dateAndTime);
    }

    /**
     * A time parsed from a date such as "05MAR2024" and a time such as "13:45" or "2400"
     * (which is midnight at the end of that day); undefined when the date can't be read.
     *
     * @param date the date text
     * @param time the time text, blank for midnight
     */
    public HecTime(String date, String time) {
        set(date + (time == null || time.isBlank() ? "" : " " + time.trim()));
    }

    /**
     * The wall-clock time of a date read in UTC, shifted by an offset.
     *
     * @param date the date
     * @param offsetMinutes minutes added to the UTC time
     */
    public HecTime(Date date, int offsetMinutes) {
        set(date, offsetMinutes);
    }

    /**
     * Copies another time, its unit included; null makes this one undefined.
     *
     * @param other the time to copy
     */
    public void set(HecTime other) {
        if (other == null) {
            setUndefined();
            return;
        }
        seconds = other.seconds;
        defined = other.defined;
        granularity = other.granularity;
    }

    /**
     * Sets the wall-clock time of a date read in UTC, shifted by an offset.
     *
     * @param date the date
     * @param offsetMinutes minutes added to the UTC time
     */
    public void set(Date date, int offsetMinutes) {
        if (date == null) {
            setUndefined();
            return;
        }
        seconds = Math.floorDiv(date.getTime(), 1000L) + offsetMinutes * 60L;
        defined = true;
    }

    /**
     * Parses text such as "05MAR2024, 13:45", "05MAR2024:1345" or "2024-03-05T13:45"; a time
     * of 24:00 is midnight at the end of the day.
     *
     * @param dateAndTime the text
     * @return 0 on success, -1 when the text can't be read (the time is then undefined)
     */
    public int set(String dateAndTime) {
        LocalDateTime t = parse(dateAndTime);
        if (t == null) {
            setUndefined();
            return -1;
        }
        set(t);
        return 0;
    }

    /**
     * Sets a wall-clock date and time.
     *
     * @param dateTime the date and time
     */
    private void set(LocalDateTime dateTime) {
        seconds = dateTime.toEpochSecond(ZoneOffset.UTC);
        defined = true;
    }

    /**
     * Sets the current local date and time of this machine.
     */
    public void setCurrent() {
        set(LocalDateTime.now().withNano(0));
    }

    /**
     * Makes the time undefined.
     */
    public void setUndefined() {
        seconds = 0;
        defined = false;
    }

    /**
     * Whether a time is held.
     *
     * @return true when defined
     */
    public boolean isDefined() {
        return defined;
    }

    /**
     * Sets the unit of {@link #value()}; anything but {@link #SECOND_GRANULARITY} counts
     * minutes.
     *
     * @param granularity {@link #MINUTE_GRANULARITY} or {@link #SECOND_GRANULARITY}
     */
    public void setTimeGranularity(int granularity) {
        this.granularity = granularity == SECOND_GRANULARITY ? SECOND_GRANULARITY : MINUTE_GRANULARITY;
    }

    /**
     * The time as whole units since 01JAN1970 00:00, in minutes or seconds by granularity.
     *
     * @return the value
     */
    public int value() {
        return granularity == SECOND_GRANULARITY ? (int) seconds : getMinutes();
    }

    /**
     * The time as whole minutes since 01JAN1970 00:00.
     *
     * @return the minutes
     */
    public int getMinutes() {
        return (int) Math.floorDiv(seconds, 60L);
    }

    /**
     * The time as milliseconds since 01JAN1970 00:00, the wall clock read as UTC.
     *
     * @return the milliseconds
     */
    public long getTimeInMillis() {
        return seconds * 1000L;
    }

    /**
     * The wall-clock date and time.
     *
     * @return the date and time, null when undefined
     */
    public LocalDateTime getLocalDateTime() {
        return defined ? LocalDateTime.ofEpochSecond(seconds, 0, ZoneOffset.UTC) : null;
    }

    /**
     * Moves the time forward.
     *
     * @param minutes the minutes to add (negative moves back)
     */
    public void addMinutes(int minutes) {
        seconds += minutes * 60L;
    }

    /**
     * Moves the time back.
     *
     * @param minutes the minutes to subtract
     */
    public void subtractMinutes(int minutes) {
        seconds -= minutes * 60L;
    }

    /**
     * The number of whole intervals from this time to a later one; calendar months and years
     * for intervals of a month (43200 minutes) or more.
     *
     * @param end the later time
     * @param interval the interval in minutes
     * @return the number of intervals, negative when {@code end} is earlier
     */
    public int computeNumberIntervals(HecTime end, int interval) {
        if (interval <= 0) {
            return 0;
        }
        if (interval >= 43200) {
            int months = interval >= 525600 ? 12 * (interval / 525600) : interval / 43200;
            LocalDateTime a = getLocalDateTime();
            LocalDateTime b = end.getLocalDateTime();
            long total = (b.getYear() - a.getYear()) * 12L + b.getMonthValue() - a.getMonthValue();
            return (int) (total / months);
        }
        return (int) ((end.seconds - seconds) / (interval * 60L));
    }

    /**
     * Whether two times are the same instant (undefined times are equal to each other).
     *
     * @param other the other time
     * @return true when equal
     */
    public boolean equalTo(HecTime other) {
        return defined == other.defined && seconds == other.seconds;
    }

    /**
     * Whether this time is later than another.
     *
     * @param other the other time
     * @return true when later
     */
    public boolean greaterThan(HecTime other) {
        return seconds > other.seconds;
    }

    /**
     * Whether this time is earlier than another.
     *
     * @param other the other time
     * @return true when earlier
     */
    public boolean lessThan(HecTime other) {
        return seconds < other.seconds;
    }

    /**
     * The day of the month.
     *
     * @return 1 to 31, 0 when undefined
     */
    public int day() {
        return defined ? getLocalDateTime().getDayOfMonth() : 0;
    }

    /**
     * The month of the year.
     *
     * @return 1 to 12, 0 when undefined
     */
    public int month() {
        return defined ? getLocalDateTime().getMonthValue() : 0;
    }

    /**
     * The date as "05MAR2024".
     *
     * @return the date, empty when undefined
     */
    public String date() {
        return defined ? DATE_FORMAT.format(getLocalDateTime()).toUpperCase(Locale.US) : "";
    }

    /**
     * The time of day as "13:45", with seconds at second granularity.
     *
     * @return the time, empty when undefined
     */
    private String time() {
        if (!defined) {
            return "";
        }
        LocalTime t = getLocalDateTime().toLocalTime();
        return granularity == SECOND_GRANULARITY
                ? String.format("%02d:%02d:%02d", t.getHour(), t.getMinute(), t.getSecond())
                : String.format("%02d:%02d", t.getHour(), t.getMinute());
    }

    /**
     * The date and time in ISO form, "2024-03-05T13:45:00", followed by the offset ("Z" for
     * none).
     *
     * @param offsetMinutes the zone offset of the wall clock in minutes
     * @return the text, empty when undefined
     */
    public String getXMLDateTime(int offsetMinutes) {
        if (!defined) {
            return "";
        }
        return DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(getLocalDateTime())
                + ZoneOffset.ofTotalSeconds(offsetMinutes * 60).getId();
    }

    /**
     * The date and time as "05MAR2024, 13:45".
     *
     * @return the text, empty when undefined
     */
    @Override
    public String toString() {
        return defined ? date() + ", " + time() : "";
    }

    /**
     * Reads the accepted date styles.
     *
     * @param text the text
     * @return the date and time, null when it can't be read
     */
    static LocalDateTime parse(String text) {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        try {
            Matcher m = DAY_MONTH_YEAR.matcher(s);
            if (m.matches()) {
                LocalDate date = LocalDate.parse(
                        String.format("%02d%s%s", Integer.parseInt(m.group(1)),
                                m.group(2).substring(0, 1).toUpperCase(Locale.US)
                                        + m.group(2).substring(1).toLowerCase(Locale.US),
                                m.group(3)),
                        DateTimeFormatter.ofPattern("ddMMMyyyy", Locale.US));
                return withTime(date, m.group(4), m.group(5), m.group(6));
            }
            m = ISO.matcher(s);
            if (m.matches()) {
                LocalDate date = LocalDate.of(Integer.parseInt(m.group(1)),
                        Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
                return withTime(date, m.group(4), m.group(5), m.group(6));
            }
        } catch (RuntimeException e) {
            // An impossible date such as 31FEB2024 is as unreadable as bad text.
            return null;
        }
        return null;
    }

    /**
     * Adds an optional time of day to a date; 24:00 rolls over to the next day.
     */
    private static LocalDateTime withTime(LocalDate date, String h, String m, String s) {
        if (h == null) {
            return date.atStartOfDay();
        }
        int hour = Integer.parseInt(h);
        int minute = Integer.parseInt(m);
        int second = s == null ? 0 : Integer.parseInt(s);
        if (hour > 24 || minute > 59 || second > 59 || (hour == 24 && (minute > 0 || second > 0))) {
            throw new IllegalArgumentException("time of day out of range");
        }
        return date.atStartOfDay().plus(Duration.ofSeconds(hour * 3600L + minute * 60L + second));
    }
}
