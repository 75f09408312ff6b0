package hms.model.met.cloud;

/**
 * The cloud cover of one time step in three layers, high, middle and low, each as the fraction of
 * the sky it covers; NaN where a layer is not known.
 */
public class CloudCover
{
	private final double high;
	private final double middle;
	private final double low;

	/**
	 * @param high the fraction of the sky the high layer covers
	 * @param middle the fraction of the sky the middle layer covers
	 * @param low the fraction of the sky the low layer covers
	 */
	public CloudCover(double high, double middle, double low)
	{
		this.high = high;
		this.middle = middle;
		this.low = low;
	}

	/**
	 * @return the fraction of the sky the high layer covers
	 */
	public double getHigh()
	{
		return high;
	}

	/**
	 * @return the fraction of the sky the middle layer covers
	 */
	public double getMiddle()
	{
		return middle;
	}

	/**
	 * @return the fraction of the sky the low layer covers
	 */
	public double getLow()
	{
		return low;
	}
}
