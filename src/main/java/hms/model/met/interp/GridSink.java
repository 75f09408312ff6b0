package hms.model.met.interp;

import hms.geo.adjust.PointSet;

import java.time.LocalDateTime;

/**
 * Where interpolated values go, one set of values for the points per time step.
 */
public interface GridSink
{
	/**
	 * Called before any values are written.
	 *
	 * @param points the points the values are interpolated at
	 * @param gridSource the spatial reference or unit label of the values
	 * @param count the number of time steps that will be written
	 */
	void applyPoints(PointSet points, String gridSource, int count);

	/**
	 * @param values the values, one per point
	 * @param row the time step, counted from the start of the run
	 * @param col the interval of the steps, in minutes
	 * @param time the time of the step
	 */
	void write(float[] values, int row, int col, LocalDateTime time);

	/**
	 * Called after the last values are written.
	 */
	void finish();
}
