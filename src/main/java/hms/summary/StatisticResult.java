package hms.summary;

/**
 * The value of one statistic for one element, as the statistics report lists it.
 */
public class StatisticResult
{
	private final String elementName;
	private final String value;
	private final String units;

	/**
	 * @param elementName the element the value is of
	 * @param value the value as text
	 * @param units the units of the value, empty when it has none
	 */
	public StatisticResult(String elementName, String value, String units)
	{
		this.elementName = elementName;
		this.value = value;
		this.units = units;
	}

	/**
	 * @return the element the value is of
	 */
	public String getElementName()
	{
		return elementName;
	}

	/**
	 * @return the value as text
	 */
	public String getValue()
	{
		return value;
	}

	/**
	 * @return the units of the value, empty when it has none
	 */
	public String getUnits()
	{
		return units;
	}
}
