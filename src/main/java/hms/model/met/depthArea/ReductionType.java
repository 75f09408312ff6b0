package hms.model.met.depthArea;

/**
 * The depth-area reduction of a hypothetical storm: none, the TP-40/TP-49 curves, a curve the user specifies, or the parametric equation.
 */
public enum ReductionType
{
	/** no reduction */
	NONE("None"),
	/** the TP-40 and TP-49 curves */
	TP_40_TP_49("TP-40/TP-49"),
	/** a reduction curve the user specifies */
	USER_SPECIFIED("User Specified"),
	/** the parametric reduction equation */
	PARAMETRIC("Parametric"),
	/** no reduction chosen */
	UNDEFINED("Undefined");

	private final String internalName;

	ReductionType(String internalName)
	{
		this.internalName = internalName;
	}

	/**
	 * @return the name files keep the value under, which is also the name shown for it
	 */
	public String getLabel()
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
	public static ReductionType fromString(String text)
	{
		for (ReductionType value : values())
		{
			if (value.internalName.equalsIgnoreCase(text))
			{
				return value;
			}
		}
		return UNDEFINED;
	}
}
