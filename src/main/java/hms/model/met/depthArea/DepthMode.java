package hms.model.met.depthArea;

/**
 * How the depth of a hypothetical storm is given: one depth for every subbasin, or a depth for each subbasin.
 */
public enum DepthMode
{
	/** one depth for every subbasin */
	UNIFORM_DEPTH("Uniform Depth"),
	/** a depth for each subbasin */
	VARIABLE_DEPTH("Variable Depth");

	private final String internalName;

	DepthMode(String internalName)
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
}
