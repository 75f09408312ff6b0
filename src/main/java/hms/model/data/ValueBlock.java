package hms.model.data;

import java.time.LocalDateTime;

/**
 * A run of values at a regular interval, starting at a time.
 */
public class ValueBlock {

	private final LocalDateTime startTime;
	private final int intervalMinutes;
	private final double[] values;

	/**
	 * @param startTime the time of the first value
	 * @param intervalMinutes the interval between the values
	 * @param values the values
	 */
	public ValueBlock(LocalDateTime startTime, int intervalMinutes, double[] values) {
		this.startTime = startTime;
		this.intervalMinutes = intervalMinutes;
		this.values = values.clone();
	}

	/** @return the time of the first value */
	public LocalDateTime getStartTime() {
		return startTime;
	}

	/** @return the interval between the values, in minutes */
	public int getIntervalMinutes() {
		return intervalMinutes;
	}

	/** @return the number of values */
	public int getPointCount() {
		return values.length;
	}

	/**
	 * @param index a value's position, from 0
	 * @return the value
	 */
	public double getValue(int index) {
		return values[index];
	}
}
