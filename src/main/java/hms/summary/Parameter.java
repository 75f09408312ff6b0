package hms.summary;

/**
 * One entry of a summary as the report shows it: the code it is looked up by, the text shown for
 * it, and the text shown after that, such as units. Built through {@link #builder()}.
 */
public class Parameter
{
	private final String code;
	private final String name;
	private final String value;

	Parameter(ParameterBuilder builder)
	{
		this.code = builder.code;
		this.name = builder.name;
		this.value = builder.value;
	}

	/**
	 * @return a builder for a new parameter
	 */
	public static ParameterBuilder builder()
	{
		return new ParameterBuilder();
	}

	/**
	 * @return the code the parameter is looked up by
	 */
	public String getCode()
	{
		return code;
	}

	/**
	 * @return the text shown for the parameter
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @return the text shown after the parameter's text, such as its units
	 */
	public String getValue()
	{
		return value;
	}
}
