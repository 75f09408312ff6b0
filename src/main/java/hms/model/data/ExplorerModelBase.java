package hms.model.data;

import hec.heclib.util.HecDoubleArray;

import hms.model.data.grid.DataType;

/**
 * A paired data record whose ordinates are values at a regular interval, such as the ordinates
 * of a unit hydrograph: the x column holds the time of each value, a multiple of the interval.
 */
public class ExplorerModelBase extends DataRecord {

	/** Interval between the values, in minutes. */
	private int interval = 60;

	/**
	 * @param name the record's name
	 * @param type its type
	 */
	public ExplorerModelBase(String name, DataType type) {
		super(name, type);
	}

	/**
	 * @param name the copy's name
	 * @param original the record copied
	 */
	public ExplorerModelBase(String name, ExplorerModelBase original) {
		super(name, original);
		interval = original.interval;
	}

	/** @return the interval between the values, in minutes */
	public int getInterval() {
		return interval;
	}

	/**
	 * Reads the ordinates; the interval is that of the first value, which lies one interval after
	 * the start.
	 *
	 * @return 0 when read, negative when the record could not be read
	 */
	@Override
	public int read() {
		int status = super.read();
		if (status >= 0 && getRowCount() > 0) {
			interval = (int) Math.round(xValues()[0]);
		}
		return status;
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
	 * Copies the values.
	 *
	 * @param values receives the values, in order
	 */
	public void load(HecDoubleArray values) {
		double[] y = yValues(0);
		values.setSize(y.length);
		for (int i = 0; i < y.length; i++) {
			values.set(i, y[i]);
		}
	}
}
