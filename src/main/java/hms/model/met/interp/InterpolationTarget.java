package hms.model.met.interp;

/**
 * The part of a record that takes the values interpolated for it, one row per time step.
 */
public interface InterpolationTarget
{
	/**
	 * Called before the rows are written.
	 *
	 * @param count the number of rows that will be written
	 */
	void setExpectedCount(int count);

	/**
	 * @param row the row, the time step counted from the start of the run
	 * @param value the interpolated value
	 */
	void setValue(int row, float value);
}
