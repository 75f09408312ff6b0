package hms.model.met.depthArea;

/**
 * The spatial pattern of a hypothetical storm with variable depth: the precipitation-frequency grid itself, or a separate pattern grid.
 */
public enum PatternType
{
	/** the precipitation-frequency grid */
	PRECIP_FREQUENCY_GRID("Precipitation Frequency Grid"),
	/** a separate pattern grid */
	PATTERN_GRID("Pattern Grid"),
	/** no pattern chosen */
	UNKNOWN("Unknown");

	private final String internalName;

	PatternType(String internalName)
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
	 * @return the value of that name, or UNKNOWN for an unknown or null name
	 */
	public static PatternType fromString(String text)
	{
		for (PatternType value : values())
		{
			if (value.internalName.equalsIgnoreCase(text))
			{
				return value;
			}
		}
		return UNKNOWN;
	}

	/**
	 * @param text a name as shown
	 * @return the value of that name, or UNKNOWN; see fromString
	 */
	public static PatternType fromDisplayName(String text)
	{
		return fromString(text);
	}
}
