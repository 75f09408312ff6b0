package hms.model.met.depthArea;

/**
 * The four SCS 24-hour rainfall distributions of an SCS storm.
 */
public enum ScsStormType
{
	/** the type I distribution */
	SCS_TYPE_I("Type 1"),
	/** the type IA distribution */
	SCS_TYPE_IA("Type 1A"),
	/** the type II distribution */
	SCS_TYPE_II("Type 2"),
	/** the type III distribution */
	SCS_TYPE_III("Type 3"),
	/** no distribution chosen */
	UNDEFINED("Undefined");

	private final String internalName;

	ScsStormType(String internalName)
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
	public static ScsStormType fromString(String text)
	{
		for (ScsStormType value : values())
		{
			if (value.internalName.equalsIgnoreCase(text))
			{
				return value;
			}
		}
		return UNDEFINED;
	}
}
