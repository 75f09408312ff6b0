package hms.model.data.time;

import hms.model.data.TimeInterval;
import hms.util.DateTimes;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Objects;

/**
 * An immutable span of time over which a data record holds values, such as one time window of a
 * gage. Either end may be open (null), as in {@link #unbounded()}.
 *
 * <p>Data records carry local (zone-less) times; they are held here at {@link ZoneOffset#UTC} so
 * that two windows of the same local times are equal.
 */
public final class TimeWindow {

	/** The DSS D part form of a date, for example {@code 01JAN2000}. */
	private static final DateTimeFormatter DATE_PART = DateTimeFormatter.ofPattern("ddMMMyyyy", Locale.US);

	/** Start of the window, or null when open. */
	private final ZonedDateTime start;

	/** End of the window, or null when open. */
	private final ZonedDateTime end;

	private TimeWindow(ZonedDateTime start, ZonedDateTime end) {
		this.start = start;
		this.end = end;
	}

	/**
	 * Returns a window between two local times.
	 *
	 * @param start the first time
	 * @param end the last time
	 * @return the window
	 */
	public static TimeWindow of(LocalDateTime start, LocalDateTime end) {
		return new TimeWindow(atUtc(start), atUtc(end));
	}

	/**
	 * Returns a window between two times given as text in the form the data files write, such as
	 * {@code 1 January 2000, 00:00}. Text that can't be read leaves that end open.
	 *
	 * @param start the first time
	 * @param end the last time
	 * @return the window
	 */
	public static TimeWindow of(String start, String end) {
		return of(DateTimes.parseDateTime(start), DateTimes.parseDateTime(end));
	}

	/**
	 * Returns a window with both ends open, which lets every time through.
	 *
	 * @return the unbounded window
	 */
	public static TimeWindow unbounded() {
		return new TimeWindow(null, null);
	}

	/**
	 * Reads a window from text of the form {@code start - end} (or {@code start to end}), with each
	 * time in the form {@link #of(String, String)} reads.
	 *
	 * @param text the text
	 * @return the window
	 * @throws IllegalArgumentException if the text holds no separator
	 */
	public static TimeWindow parse(String text) {
		String[] parts = text.split("\\s+(?:-|to)\\s+", 2);
		if (parts.length != 2) {
			throw new IllegalArgumentException("Not a time window: " + text);
		}
		return of(parts[0].trim(), parts[1].trim());
	}

	/**
	 * A window is valid when both ends are set.
	 *
	 * @param window the window, may be null
	 * @return true when the window and both its ends are set
	 */
	public static boolean isValid(TimeWindow window) {
		return window != null && window.start != null && window.end != null;
	}

	/**
	 * A window is bounded when it limits time at either end.
	 *
	 * @param window the window, may be null
	 * @return true when the window has a start or an end
	 */
	public static boolean isBounded(TimeWindow window) {
		return window != null && (window.start != null || window.end != null);
	}

	/** @return the start, or null when open */
	public ZonedDateTime getStart() {
		return start;
	}

	/** @return the end, or null when open */
	public ZonedDateTime getEnd() {
		return end;
	}

	/** @return the start as a local time, or null when open */
	public LocalDateTime getLocalStart() {
		return start == null ? null : start.toLocalDateTime();
	}

	/** @return the end as a local time, or null when open */
	public LocalDateTime getLocalEnd() {
		return end == null ? null : end.toLocalDateTime();
	}

	/**
	 * Returns a copy of this window with another end.
	 *
	 * @param newEnd the new end
	 * @return the new window
	 */
	public TimeWindow withEnd(ZonedDateTime newEnd) {
		return new TimeWindow(start, newEnd);
	}

	/**
	 * Returns the number of whole intervals from start to end.
	 *
	 * @param interval the interval in minutes
	 * @return the count of whole intervals
	 */
	public long intervalCount(int interval) {
		return Duration.between(start, end).toMinutes() / interval;
	}

	/**
	 * Returns the number of values a regular series of this interval holds in this window, both
	 * ends included.
	 *
	 * @param interval the interval in minutes
	 * @return the number of values
	 */
	public int countValues(int interval) {
		return (int) intervalCount(interval) + 1;
	}

	/**
	 * Key by which windows are ordered: the start, with an open start first.
	 *
	 * @return the sort key
	 */
	public ZonedDateTime getSortKey() {
		return start == null ? ZonedDateTime.of(LocalDateTime.MIN, ZoneOffset.UTC) : start;
	}

	/**
	 * Returns the DSS D part (block date) for the start of the window.
	 *
	 * @return the D part, or an empty string when the start is open
	 */
	public String getDatePart() {
		return start == null ? "" : DATE_PART.format(start).toUpperCase(Locale.US);
	}

	private static ZonedDateTime atUtc(LocalDateTime time) {
		return time == null ? null : time.atZone(ZoneOffset.UTC);
	}

	/** @return the window as the explorer lists it, such as {@code 1 January 2000, 00:00 - 2 January 2000, 00:00} */
	public String getLabel() {
		return DateTimes.formatDateAndHourMinute(getLocalStart()) + " - " + DateTimes.formatDateAndHourMinute(getLocalEnd());
	}

	/** @return the window's local start and end, which the explorer's window node keeps */
	public TimeInterval getDetail() {
		return new TimeInterval(getLocalStart(), getLocalEnd());
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof TimeWindow w && Objects.equals(start, w.start) && Objects.equals(end, w.end);
	}

	@Override
	public int hashCode() {
		return Objects.hash(start, end);
	}

	@Override
	public String toString() {
		return start + " - " + end;
	}
}
