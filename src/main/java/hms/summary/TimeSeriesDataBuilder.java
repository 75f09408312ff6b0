/*
 * Chainable builder for TimeSeriesData; SummaryFactory sets the source from the series descriptor,
 * the DSS file name and pathname from the series, and the simulation window as start and end.
 */
package hms.summary;

import hec.heclib.util.HecTime;

import hms.model.data.SeriesType;

public final class TimeSeriesDataBuilder
{

	SeriesType source;
	String dssFileName;
	String pathname;
	HecTime startTime;
	HecTime endTime;

	TimeSeriesDataBuilder()
	{
	}

	public TimeSeriesDataBuilder withSource(final SeriesType source)
	{
		this.source = source;
		return this;
	}

	public TimeSeriesDataBuilder withDssFileName(final String dssFileName)
	{
		this.dssFileName = dssFileName;
		return this;
	}

	public TimeSeriesDataBuilder withPathname(final String pathname)
	{
		this.pathname = pathname;
		return this;
	}

	/**
	 * Start and end bound the DSS read in loadSeries; SummaryReporter passes an empty HecTime when
	 * the store has no window time.
	 */
	public TimeSeriesDataBuilder withStartTime(final HecTime startTime)
	{
		this.startTime = startTime;
		return this;
	}

	public TimeSeriesDataBuilder withEndTime(final HecTime endTime)
	{
		this.endTime = endTime;
		return this;
	}

	public TimeSeriesData build()
	{
		return new TimeSeriesData(this);
	}
}
