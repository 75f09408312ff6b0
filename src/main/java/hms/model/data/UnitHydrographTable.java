package hms.model.data;

import hec.heclib.util.HecDoubleArray;

import hms.model.data.grid.DataType;

/**
 * A paired data record whose ordinates are values at a regular interval, such as the ordinates
 * of a unit hydrograph: the x column holds the time of each value, a multiple of the interval.
 */
public class UnitHydrographTable extends DataRecord {

	/** Interval between the values, in minutes. */
	private int interval = 60;

	/**
	 * @param name the record's name
	 * @param type its type
	 */
	public UnitHydrographTable(String name, DataType type) {
		super(name, type);
	}

	/**
	 * @param name the copy's name
	 * @param original the record copied
	 */
	public UnitHydrographTable(String name, UnitHydrographTable original) {
		super(name, original);
		interval = original.interval;
	}

	/** @return the interval between the values, in minutes */
	public int getInterval() {
		return interval;
	}

	/**
	 * Replaces the ordinates, as they are read or typed; the interval is the spacing of their
	 * times, or, for one value, its time: a table may begin one interval after the start or at
	 * the start itself, time 0.
	 */
	@Override
	public void setOrdinates(double[] x, double[][] y) {
		if (x.length > 0) {
			interval = (int) Math.round(x.length > 1 ? x[1] - x[0] : x[0]);
		}
		super.setOrdinates(x, y);
	}

	/**
	 * Sets the values, the first one interval after the start.
	 *
	 * @param minutes the interval between the values, in minutes
	 * @param values the values
	 */
	public void setValues(int minutes, HecDoubleArray values) {
		interval = minutes;
		int count = values.numberElements();
		double[] x = new double[count];
		double[] y = new double[count];
		for (int i = 0; i < count; i++) {
			x[i] = (double) minutes * (i + 1);
			y[i] = values.element(i).value();
		}
		setOrdinates(x, new double[][] { y });
	}

	/**
	 * Copies the values that lie after the start, the first one interval after it; a value at the
	 * start itself is left out.
	 *
	 * @param values receives the values, in order
	 */
	public void load(HecDoubleArray values) {
		double[] y = yValues(0);
		int first = y.length > 0 && xValues()[0] <= 0.0 ? 1 : 0;
		values.setSize(y.length - first);
		for (int i = first; i < y.length; i++) {
			values.set(i - first, y[i]);
		}
	}
}
