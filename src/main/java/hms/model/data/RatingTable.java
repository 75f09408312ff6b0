package hms.model.data;

import hec.heclib.util.HecDoubleArray;

import hms.model.data.grid.DataType;

/**
 * A paired data table of y values over increasing x values, such as a stage-flow rating, a
 * storage-outflow table or an area reduction table. Values between the rows are read by straight
 * lines; outside the rows the end values hold, unless extrapolation is on.
 */
public class RatingTable extends DataRecord {

	/** The axis scales that a chart of the table uses: "UNT" (linear) on both. */
	private static final SeriesTypes LINEAR_AXES = new SeriesTypes("UNT", "UNT");

	private boolean extrapolation;

	/**
	 * @param name the table's name
	 * @param type its type
	 */
	public RatingTable(String name, DataType type) {
		super(name, type);
	}

	/**
	 * @param name the copy's name
	 * @param original the table copied
	 */
	public RatingTable(String name, RatingTable original) {
		super(name, original);
		extrapolation = original.extrapolation;
	}

	/**
	 * The scales of a chart's axes.
	 *
	 * @param typeX scale of the x axis
	 * @param typeY scale of the y axis
	 */
	public record SeriesTypes(String typeX, String typeY) {
	}

	/** @return the scales a chart of the table uses */
	public SeriesTypes getSeriesTypes() {
		return LINEAR_AXES;
	}

	/**
	 * @param value true to extend the first and last segments beyond the rows
	 */
	public void setExtrapolation(boolean value) {
		extrapolation = value;
	}

	/**
	 * Sets the rows: one y value for each x value.
	 *
	 * @param x the x column
	 * @param y the y column
	 */
	public void setValues(HecDoubleArray x, HecDoubleArray y) {
		int count = Math.min(x.numberElements(), y.numberElements());
		double[] xs = new double[count];
		double[] ys = new double[count];
		for (int i = 0; i < count; i++) {
			xs[i] = x.element(i).value();
			ys[i] = y.element(i).value();
		}
		setOrdinates(xs, new double[][] { ys });
	}

	/**
	 * Sets the rows, as {@link #setValues(HecDoubleArray, HecDoubleArray)}.
	 *
	 * @param x the x column
	 * @param y the y column
	 */
	public void setTable(HecDoubleArray x, HecDoubleArray y) {
		setValues(x, y);
	}

	/**
	 * Copies the rows.
	 *
	 * @param x receives the x column
	 * @param y receives the first y column
	 * @return the number of rows
	 */
	public int loadValues(HecDoubleArray x, HecDoubleArray y) {
		double[] xs = xValues();
		double[] ys = yValues(0);
		x.setSize(xs.length);
		y.setSize(ys.length);
		for (int i = 0; i < xs.length; i++) {
			x.set(i, xs[i]);
			y.set(i, ys[i]);
		}
		return xs.length;
	}

	/**
	 * The y column that a curve number names: curves count from 1, and a number past the last
	 * curve names the last.
	 */
	private double[] curve(int curve) {
		int index = Math.max(0, Math.min(curve, getCurveCount()) - 1);
		return yValues(index);
	}

	/**
	 * @param curve a curve number, from 1
	 * @return the smallest x value, or {@link DataRecord#UNDEFINED} for an empty table
	 */
	public double getMinX(int curve) {
		double[] x = xValues();
		double min = UNDEFINED;
		for (double v : x) {
			if (v != UNDEFINED && (min == UNDEFINED || v < min)) {
				min = v;
			}
		}
		return min;
	}

	/**
	 * @param curve a curve number, from 1
	 * @return the largest x value, or {@link DataRecord#UNDEFINED} for an empty table
	 */
	public double getMaxX(int curve) {
		double[] x = xValues();
		double max = UNDEFINED;
		for (double v : x) {
			if (v != UNDEFINED && (max == UNDEFINED || v > max)) {
				max = v;
			}
		}
		return max;
	}

	/**
	 * @param curve a curve number, from 1
	 * @return the y value of the last row, or {@link DataRecord#UNDEFINED} for an empty table
	 */
	public double getLastY(int curve) {
		double[] y = curve(curve);
		return y.length == 0 ? UNDEFINED : y[y.length - 1];
	}

	/**
	 * Reads the table at an x value.
	 *
	 * @param value the x value
	 * @param curve a curve number, from 1
	 * @return the y value, or {@link DataRecord#UNDEFINED} for an empty table
	 */
	public double interpolate(double value, int curve) {
		double[] x = xValues();
		double[] y = curve(curve);
		int n = x.length;
		if (n == 0) {
			return UNDEFINED;
		}
		if (n == 1) {
			return y[0];
		}
		int i = 1;
		while (i < n - 1 && x[i] < value) {
			i++;
		}
		if (!extrapolation) {
			if (value <= x[0]) {
				return y[0];
			}
			if (value >= x[n - 1]) {
				return y[n - 1];
			}
		}
		double x0 = x[i - 1];
		double x1 = x[i];
		if (x1 == x0) {
			return y[i];
		}
		return y[i - 1] + (y[i] - y[i - 1]) * (value - x0) / (x1 - x0);
	}

	/**
	 * Checks that the table can be read: its x values must increase row by row.
	 *
	 * @param curve a curve number, from 1, whose rows must all hold a value
	 * @param tolerance how many rows may repeat the x value of the row before
	 * @return true when the x values increase
	 */
	public boolean isIncreasing(int curve, int tolerance) {
		double[] x = xValues();
		double[] y = curve(curve);
		int repeats = 0;
		for (int i = 0; i < x.length; i++) {
			if (y[i] == UNDEFINED) {
				return false;
			}
			if (i > 0 && x[i] < x[i - 1]) {
				return false;
			}
			if (i > 0 && x[i] == x[i - 1] && ++repeats > tolerance) {
				return false;
			}
		}
		return true;
	}
}
