package hms.summary.kind;

import hms.model.data.results.SummaryStatistic;

/**
 * The statistics that the statistics report lists for each element, with the label the report
 * shows and the summary statistic of the results that gives each one.
 */
public enum Statistic
{
	PEAK_DISCHARGE("Peak Discharge", SummaryStatistic.OUTFLOW_MAXIMUM),
	TIME_OF_PEAK("Time of Peak Discharge", SummaryStatistic.OUTFLOW_MAXIMUM_TIME),
	VOLUME("Volume", SummaryStatistic.OUTFLOW_VOLUME),
	NASH_SUTCLIFFE("Nash-Sutcliffe Efficiency", SummaryStatistic.OBSERVED_FLOW_NASH_SUTCLIFFE),
	RMSE_STDEV("RMSE Standard Deviation Ratio", SummaryStatistic.OBSERVED_FLOW_RMSE_STDEV),
	PERCENT_BIAS("Percent Bias", SummaryStatistic.OBSERVED_FLOW_PERCENT_BIAS),
	KLING_GUPTA("Modified Kling-Gupta Efficiency", SummaryStatistic.OBSERVED_FLOW_MODIFIED_KLING_GUPTA);

	private final String label;
	private final SummaryStatistic key;

	Statistic(String label, SummaryStatistic key)
	{
		this.label = label;
		this.key = key;
	}

	/**
	 * @return the label the report shows
	 */
	public String getLabel()
	{
		return label;
	}

	/**
	 * @return the summary statistic of the results that gives this statistic
	 */
	public SummaryStatistic getKey()
	{
		return key;
	}
}
