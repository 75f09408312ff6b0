package hms.model.met;

/**
 * The weighted average of values over the parts of a subbasin, with how many of the values were
 * missing and how many there were.
 */
public class AverageResult
{
	private final double value;
	private final int missingCount;
	private final int count;

	/**
	 * @param value the average, or the missing marker when no value was valid
	 * @param missingCount the number of missing values
	 * @param count the number of values
	 */
	public AverageResult(double value, int missingCount, int count)
	{
		this.value = value;
		this.missingCount = missingCount;
		this.count = count;
	}

	/**
	 * @return the average
	 */
	public double getValue()
	{
		return value;
	}

	/**
	 * @return the number of missing values
	 */
	public int getMissingCount()
	{
		return missingCount;
	}
}
