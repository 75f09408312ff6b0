package hms.results;

/**
 * One entry listed with stored results: a flow that arrives at an element, named by the element
 * it comes from, or a parameter value that a sampled event used, named by its target and
 * parameter.
 */
public class ResultEntry
{
	private String name = "";
	private boolean sideFlow;
	private String targetName = "";
	private String parameterName = "";
	private String units;
	private String value = "";

	/**
	 * An empty entry, filled through its setters.
	 */
	public ResultEntry()
	{
	}

	/**
	 * An entry for a flow that arrives at an element.
	 *
	 * @param name the element the flow comes from
	 * @param sideFlow true when the flow is diverted to the element rather than sent downstream
	 */
	public ResultEntry(String name, boolean sideFlow)
	{
		this.name = name;
		this.sideFlow = sideFlow;
	}

	/**
	 * @return the element the flow comes from
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @return true when the flow is a diverted flow or an auxiliary outflow, not the element's
	 *         main outflow
	 */
	public boolean isSideFlow()
	{
		return sideFlow;
	}

	/**
	 * @return the element whose parameter was sampled
	 */
	public String getTargetName()
	{
		return targetName;
	}

	/**
	 * @param targetName the element whose parameter was sampled
	 */
	public void setTargetName(String targetName)
	{
		this.targetName = targetName;
	}

	/**
	 * @return the name of the sampled parameter
	 */
	public String getParameterName()
	{
		return parameterName;
	}

	/**
	 * @param parameterName the name of the sampled parameter
	 */
	public void setParameterName(String parameterName)
	{
		this.parameterName = parameterName;
	}

	/**
	 * @param units the units of the value
	 */
	public void setUnits(String units)
	{
		this.units = units;
	}

	/**
	 * @param value the sampled value, as the file stores it
	 */
	public void setValue(String value)
	{
		this.value = value;
	}
}
