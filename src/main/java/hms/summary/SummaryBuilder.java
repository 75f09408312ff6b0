/*
 * Chainable builder for Summary, which SummaryFactory fills with the result name as title, the
 * parameter list, the hydro time series and the info map.
 */
package hms.summary;

import java.util.List;
import java.util.Map;

public final class SummaryBuilder
{

	String title;
	List<Parameter> parameters;
	List<TimeSeriesData> timeSeries;
	Map<String, String> info;

	SummaryBuilder()
	{
	}

	public SummaryBuilder withTitle(final String title)
	{
		this.title = title;
		return this;
	}

	/**
	 * Must not be left null, since Summary.getParameterMap and findParameter stream this list.
	 */
	public SummaryBuilder withParameters(final List<Parameter> parameters)
	{
		this.parameters = parameters;
		return this;
	}

	public SummaryBuilder withTimeSeries(final List<TimeSeriesData> timeSeries)
	{
		this.timeSeries = timeSeries;
		return this;
	}

	public SummaryBuilder withInfo(final Map<String, String> info)
	{
		this.info = info;
		return this;
	}

	public Summary build()
	{
		return new Summary(this);
	}
}
