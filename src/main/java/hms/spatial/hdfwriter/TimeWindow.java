/*
 * Describes one output time axis at a fixed minute interval and converts times into row counts and
 * minute offsets from its start. The name "time<interval>" links a window to its dataset, and
 * parseInterval reads the interval back from that name.
 */
package hms.spatial.hdfwriter;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.NavigableSet;
import java.util.TreeSet;

/**
 * Write times at a fixed minute interval, with start included and end included when it falls on an interval.
 */
class TimeWindow {
	private final int interval;
	private final ZonedDateTime start;
	private final ZonedDateTime end;

	private NavigableSet<ZonedDateTime> cachedTimes;

	TimeWindow(final int interval, final ZonedDateTime start, final ZonedDateTime end) {
		this.interval = interval;
		this.start = start;
		this.end = end;
		this.cachedTimes = null;
	}

	int getInterval() { return interval; }

	String getVariableName() { return variableNameFor(this.interval); }

	static String variableNameFor(final int interval) { return "time" + interval; }

	static int parseInterval(final String variableName) { return Integer.parseInt(variableName.replace("time", "")); }

	ZonedDateTime getStart() { return start; }

	ZonedDateTime getEnd() { return end; }

	long getStepCount() { return countSteps(getStart(), getEnd(), interval); }

	/**
	 * Integer division drops a partial interval. From 01:00 to 03:30 at 60 minutes, 150 / 60 + 1 =
	 * 3 steps, at 01:00, 02:00 and 03:00.
	 */
	static long countSteps(ZonedDateTime start, ZonedDateTime end, long interval) {
		return (Duration.between(start, end).toMinutes() / interval) + 1;
	}

	NavigableSet<ZonedDateTime> getTimes() {
		// Built once and cached, which is safe because the interval, start and end are final.
		if(cachedTimes == null) {
			NavigableSet<ZonedDateTime> times = new TreeSet<>();
			ZonedDateTime time = this.start;
			times.add(time);
			while(!time.plusMinutes(interval).isAfter(end)) {
				time = time.plusMinutes(interval);
				times.add(time);
			}
			cachedTimes = Collections.unmodifiableNavigableSet(times);
		}
		return cachedTimes;
	}

	/**
	 * Minutes from the start for each step. An interval of 15 over 3 steps gives 0, 15 and 30.
	 */
	int[] getOffsets() {
		int[] offsets = new int[(int)this.getStepCount()];
		for(int i = 0; i < offsets.length; i++) {
			offsets[i] = (i * interval);
		}
		return offsets;
	}
}
