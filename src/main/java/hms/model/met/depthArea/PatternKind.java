package hms.model.met.depthArea;

/**
 * The temporal pattern of a hypothetical storm: one of the four SCS distributions, an area-dependent pattern, or a pattern the user specifies.
 */
public enum PatternKind
{
	/** the SCS type I distribution */
	SCS_TYPE_I("SCS Type I"),
	/** the SCS type IA distribution */
	SCS_TYPE_IA("SCS Type IA"),
	/** the SCS type II distribution */
	SCS_TYPE_II("SCS Type II"),
	/** the SCS type III distribution */
	SCS_TYPE_III("SCS Type III"),
	/** patterns chosen by the storm area */
	AREA_DEPENDENT_PATTERN("Area Dependent Pattern"),
	/** a pattern the user specifies */
	SPECIFIED_PATTERN("Specified Pattern"),
	/** no pattern chosen */
	UNKNOWN("Unknown");

	private final String internalName;

	PatternKind(String internalName)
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
	public static PatternKind fromString(String text)
	{
		for (PatternKind value : values())
		{
			if (value.internalName.equalsIgnoreCase(text))
			{
				return value;
			}
		}
		return UNKNOWN;
	}
}
