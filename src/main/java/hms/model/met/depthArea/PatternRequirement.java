package hms.model.met.depthArea;

/**
 * Where the depth of a hypothetical storm comes from: a point depth the user gives, or a precipitation-frequency grid.
 */
public enum PatternRequirement
{
	/** a point depth the user gives */
	POINT_DEPTH("Point Depth"),
	/** the depths of a precipitation-frequency grid */
	PRECIP_FREQ_GRID("Precipitation Frequency Grid");

	private final String internalName;

	PatternRequirement(String internalName)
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
	 * @return the value of that name, or null for an unknown or null name
	 */
	public static PatternRequirement fromString(String text)
	{
		for (PatternRequirement value : values())
		{
			if (value.internalName.equalsIgnoreCase(text))
			{
				return value;
			}
		}
		return null;
	}
}
