package hms.model.data;

import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;

import hms.model.TimeStep;
import hms.model.data.grid.DataType;
import hms.util.HecTimeConverter;

import java.time.LocalDateTime;

/**
 * An annual pattern, such as a percent pattern or a parameter value pattern: values at dates of
 * one year, which stand for the same dates of every year. The dates are kept in the year 2000 (a
 * leap year, so the 29th of February has its place), and the record is stored with the fixed D
 * part "01JAN2000".
 */
public class AnnualPattern extends DataRecord {

	/** Year in which the pattern's dates are kept. */
	private static final int PATTERN_YEAR = 2000;

	/** Lookup that takes the value of the last date at or before the time. */
	public static final int PREVIOUS_VALUE = 1;

	/** Lookup that interpolates linearly between the dates around the time. */
	public static final int LINEAR = 2;

	/**
	 * @param name the pattern's name
	 * @param type its type
	 */
	public AnnualPattern(String name, DataType type) {
		super(name, type);
	}

	/**
	 * @param name the copy's name
	 * @param original the pattern copied
	 */
	public AnnualPattern(String name, AnnualPattern original) {
		super(name, original);
	}

	/**
	 * Sets the pattern's dates and values.
	 *
	 * @param times dates in the year 2000
	 * @param values one value per date
	 */
	public void setData(HecTimeArray times, HecDoubleArray values) {
		int count = Math.min(times.numberElements(), values.numberElements());
		double[] x = new double[count];
		double[] y = new double[count];
		for (int i = 0; i < count; i++) {
			x[i] = times.element(i).value();
			y[i] = values.element(i).value();
		}
		setOrdinates(x, new double[][] { y });
	}

	/**
	 * Copies the pattern's dates and values.
	 *
	 * @param times receives the dates, in the year 2000
	 * @param values receives one value per date
	 */
	public void getData(HecTimeArray times, HecDoubleArray values) {
		double[] x = xValues();
		double[] y = yValues(0);
		times.resize(x.length, 0, 0);
		values.setSize(y.length);
		for (int i = 0; i < x.length; i++) {
			HecTime time = new HecTime(HecTime.MINUTE_GRANULARITY);
			time.set(PATTERN_START);
			time.addMinutes((int) x[i] - PATTERN_START.value());
			times.set(i, time);
			values.set(i, y[i]);
		}
	}

	/** The first minute of the pattern year. */
	private static final HecTime PATTERN_START = new HecTime("01JAN2000", "00:00");

	/**
	 * The pattern's value at the end of a time step, on the same date of the pattern year.
	 *
	 * @param step the time step
	 * @param method {@link #PREVIOUS_VALUE} or {@link #LINEAR}
	 * @return the value, or {@link DataRecord#UNDEFINED} when the pattern is empty
	 */
	public double getValue(TimeStep step, int method) {
		LocalDateTime time = step.getTime();
		// The 29th of February exists in the pattern year, so every date maps.
		LocalDateTime inYear = time.withYear(PATTERN_YEAR);
		return interpolate(HecTimeConverter.localToHecTime(inYear), method);
	}

	/**
	 * The pattern's value at the end of a time step, as {@link #getValue(TimeStep, int)}.
	 *
	 * @param step the time step
	 * @param method {@link #PREVIOUS_VALUE} or {@link #LINEAR}
	 * @return the value
	 */
	public double valueAt(TimeStep step, int method) {
		return getValue(step, method);
	}

	/**
	 * The pattern's value at a time of the pattern year. Before the first date and after the last
	 * the pattern wraps around the year: the last date of one year leads to the first of the next.
	 *
	 * @param time a time in the year 2000
	 * @param method {@link #PREVIOUS_VALUE} or {@link #LINEAR}
	 * @return the value, or {@link DataRecord#UNDEFINED} when the pattern is empty
	 */
	public double interpolate(HecTime time, int method) {
		double[] x = xValues();
		double[] y = yValues(0);
		int n = x.length;
		if (n == 0) {
			return UNDEFINED;
		}
		double t = time.value();
		// A year of minutes, to carry the last date over to the next year's first.
		double year = 366 * 1440;
		int after = 0;
		while (after < n && x[after] <= t) {
			after++;
		}
		double x0;
		double y0;
		double x1;
		double y1;
		if (after == 0) {
			x0 = x[n - 1] - year;
			y0 = y[n - 1];
		} else {
			x0 = x[after - 1];
			y0 = y[after - 1];
		}
		if (method == PREVIOUS_VALUE || x0 == t) {
			return y0;
		}
		if (after == n) {
			x1 = x[0] + year;
			y1 = y[0];
		} else {
			x1 = x[after];
			y1 = y[after];
		}
		if (x1 == x0) {
			return y0;
		}
		return y0 + (y1 - y0) * (t - x0) / (x1 - x0);
	}

	/**
	 * Checks the dates as well as the values: each date must lie in the pattern year and follow
	 * the one before.
	 *
	 * @return the number of problems found
	 */
	@Override
	public int validate() {
		int errors = super.validate();
		double[] x = xValues();
		HecTime end = new HecTime("31DEC2000", "24:00");
		for (int i = 0; i < x.length; i++) {
			if (x[i] < PATTERN_START.value() || x[i] > end.value() || (i > 0 && x[i] <= x[i - 1])) {
				errors++;
			}
		}
		return errors;
	}
}
