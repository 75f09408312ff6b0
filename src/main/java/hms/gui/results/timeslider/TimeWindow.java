package hms.gui.results.timeslider;

import java.time.ZonedDateTime;

/**
 * The span of time the time slider covers: its first and last time and the minutes between its
 * steps.
 */
public final class TimeWindow {

	private final ZonedDateTime start;
	private final ZonedDateTime end;
	private final int interval;

	/**
	 * @param start    the first time
	 * @param end      the last time
	 * @param interval the minutes between steps
	 */
	public TimeWindow(ZonedDateTime start, ZonedDateTime end, int interval) {
		this.start = start;
		this.end = end;
		this.interval = interval;
	}

	/**
	 * @return the first time
	 */
	public ZonedDateTime getStart() {
		return start;
	}

	/**
	 * @return the last time
	 */
	public ZonedDateTime getEnd() {
		return end;
	}

	/**
	 * @return the minutes between steps
	 */
	public int getInterval() {
		return interval;
	}
}
