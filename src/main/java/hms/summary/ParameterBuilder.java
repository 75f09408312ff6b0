/*
 * Chainable builder for Parameter; SummaryFactory fills code, name and value from a statistic's
 * display string, value string and units, with nulls turned into empty strings.
 */
package hms.summary;

public final class ParameterBuilder
{

	String code;
	String name;
	String value;

	ParameterBuilder()
	{
	}

	public ParameterBuilder withCode(final String code)
	{
		this.code = code;
		return this;
	}

	public ParameterBuilder withName(final String name)
	{
		this.name = name;
		return this;
	}

	public ParameterBuilder withValue(final String value)
	{
		this.value = value;
		return this;
	}

	public Parameter build()
	{
		return new Parameter(this);
	}
}
