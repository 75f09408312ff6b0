package hms.util;

import java.time.LocalDateTime;

/**
 * A date and a time of day as read from two lines of a model file ("Last Modified Date" and
 * "Last Modified Time"), joined once both are read. The texts are kept as written; they are
 * parsed only when a date and time is asked for.
 */
public final class DateFields {

    /** The date text, blank when not read. */
    String dateText = "";

    /** The time text, blank when not read; a blank time means midnight. */
    String timeText = "";

    private DateFields() {
    }

    /**
     * @return fields with no date and no time
     */
    public static DateFields create() {
        return new DateFields();
    }

    /**
     * @param date the date text, may be null
     * @param time the time text, may be null
     * @return fields holding both
     */
    public static DateFields of(String date, String time) {
        DateFields fields = new DateFields();
        fields.setDate(date);
        fields.setTime(time);
        return fields;
    }

    /**
     * @param date the date text, may be null
     */
    public void setDate(String date) {
        dateText = date == null ? "" : date.trim();
    }

    /**
     * @param time the time text, may be null
     */
    public void setTime(String time) {
        timeText = time == null ? "" : time.trim();
    }

    /**
     * @return whether a date has been read; the time may be missing
     */
    public boolean isValid() {
        return !dateText.isEmpty();
    }

    /**
     * Same as {@link #isValid()}.
     *
     * @return whether a date has been read
     */
    public boolean isSet() {
        return isValid();
    }

    /**
     * Same as {@link #isValid()}.
     *
     * @return whether a date has been read
     */
    public boolean hasDateTime() {
        return isValid();
    }

    /**
     * @return whether both a date and a time have been read
     */
    public boolean isComplete() {
        return !dateText.isEmpty() && !timeText.isEmpty();
    }

    /**
     * @return the date and time as one text, "date, time", or the date alone when there is no
     *         time; empty when there is no date
     */
    public String toDateTimeString() {
        if (dateText.isEmpty()) {
            return "";
        }
        return timeText.isEmpty() ? dateText : dateText + ", " + timeText;
    }

    /**
     * Same as {@link #toDateTimeString()}.
     *
     * @return the joined text
     */
    public String combine() {
        return toDateTimeString();
    }

    /**
     * Same as {@link #toDateTimeString()}.
     *
     * @return the joined text
     */
    public String combined() {
        return toDateTimeString();
    }

    /**
     * Same as {@link #toDateTimeString()}.
     *
     * @return the joined text
     */
    public String getDateTime() {
        return toDateTimeString();
    }

    /**
     * Same as {@link #toDateTimeString()}.
     *
     * @return the joined text
     */
    public String getDateTimeText() {
        return toDateTimeString();
    }

    /**
     * Same as {@link #toDateTimeString()}.
     *
     * @return the joined text
     */
    public String getText() {
        return toDateTimeString();
    }

    /**
     * Same as {@link #toDateTimeString()}.
     *
     * @return the joined text
     */
    public String getDate() {
        return toDateTimeString();
    }

    /**
     * Same as {@link #toDateTimeString()}.
     *
     * @return the joined text
     */
    public String getDateString() {
        return toDateTimeString();
    }

    /**
     * Parses the fields: a blank time is midnight, and a time from "24" on is midnight of the
     * next day.
     *
     * @return the date and time, or null when there is no date or it cannot be parsed
     */
    public LocalDateTime toLocalDateTime() {
        return DateTimes.parseDateTimeFromFields(this);
    }

    /**
     * Same as {@link #toLocalDateTime()}.
     *
     * @return the date and time, or null
     */
    public LocalDateTime toDateTime() {
        return toLocalDateTime();
    }
}
