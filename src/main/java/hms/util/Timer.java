/*
 * Accumulating stopwatch: start records the wall-clock millisecond time and each stop adds the
 * time since the last start, so several start-stop pairs add up until reset zeroes the total.
 */
package hms.util;

import hms.model.data.DataStore;

import java.time.LocalDateTime;

public class Timer {
	private final String key;
	private long startTime;
	private long etime;

	public Timer(String key) {
		this.key = key;
		this.reset();
	}

	public void reset() {
		this.startTime = 0L;
		this.etime = 0L;
	}

	public void start() {
		this.startTime = System.currentTimeMillis();
	}

	public void stop() {
		// Calling stop without start adds the whole current time, since startTime is 0.
		long time = System.currentTimeMillis();
		this.etime += time - this.startTime;
	}

	public long getElapsedMillis() {
		return this.etime;
	}

	@Override
	public String toString() {
		return "Timer(" + this.key + ") " + this.etime + " ms";
	}

	public void printIfEnabled() {
		if (DataStore.isDebugEnabled()) {
			System.out.println(this);
		}
	}

	public static String currentTimestamp() {
		return DateTimes.formatDateAndLocalHourMinuteSecond(LocalDateTime.now());
	}

}
