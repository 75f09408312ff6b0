package hms.model.met.depthArea;

/**
 * How the time of the daily maximum temperature is given: a fixed time of day, or an annual pattern.
 */
public enum MaxTempTimeMethod
{
	/** a fixed time of day */
	FIXED_VALUE("Fixed Value"),
	/** a time for each day of the year */
	ANNUAL_PATTERN("Annual Pattern"),
	/** no method chosen */
	UNDEFINED("Undefined");

	private final String internalName;

	MaxTempTimeMethod(String internalName)
	{
		this.internalName = internalName;
	}

	/**
	 * @return the name files keep the value under, which is also the name shown for it
	 */
	public String getDisplayName()
	{
		return internalName;
	}

	@Override
	public String toString()
	{
		return internalName;
	}

	/**
	 * Matches the name ignoring case.
	 *
	 * @param text a name as files keep it
	 * @return the value of that name, or UNDEFINED for an unknown or null name
	 */
	public static MaxTempTimeMethod fromString(String text)
	{
		for (MaxTempTimeMethod value : values())
		{
			if (value.internalName.equalsIgnoreCase(text))
			{
				return value;
			}
		}
		return UNDEFINED;
	}
}
