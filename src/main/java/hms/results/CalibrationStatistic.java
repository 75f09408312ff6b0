package hms.results;

import hms.model.data.results.SummaryStatistic;

/**
 * The statistics that compare an element's computed flow with its observed flow, which
 * {@link CalibrationStatistics} hands to scripts: each with the summary statistic that holds it, a
 * short label to look it up by and a name for messages.
 */
public enum CalibrationStatistic
{
	NASH_SUTCLIFFE("NSE", "Nash-Sutcliffe Efficiency", SummaryStatistic.OBSERVED_FLOW_NASH_SUTCLIFFE),
	PERCENT_BIAS("PBIAS", "Percent Bias", SummaryStatistic.OBSERVED_FLOW_PERCENT_BIAS),
	RMSE_STDEV("RSR", "RMSE Standard Deviation Ratio", SummaryStatistic.OBSERVED_FLOW_RMSE_STDEV),
	COEFFICIENT_OF_DETERMINATION("R2", "Coefficient of Determination",
			SummaryStatistic.OBSERVED_FLOW_COEFF_DETERMINATION),
	MODIFIED_KLING_GUPTA("KGE", "Modified Kling-Gupta Efficiency",
			SummaryStatistic.OBSERVED_FLOW_MODIFIED_KLING_GUPTA),
	CORRELATION_COEFFICIENT("R", "Correlation Coefficient", SummaryStatistic.OBSERVED_FLOW_CORRELATION_COEFFICIENT),
	BIAS_RATIO("Beta", "Bias Ratio", SummaryStatistic.OBSERVED_FLOW_BIAS_RATIO),
	VARIABILITY_RATIO("Gamma", "Variability Ratio", SummaryStatistic.OBSERVED_FLOW_VARIABILITY_RATIO);

	private final String label;
	/** The name that messages about the statistic show. */
	final String displayName;
	private final SummaryStatistic key;

	CalibrationStatistic(String label, String displayName, SummaryStatistic key)
	{
		this.label = label;
		this.displayName = displayName;
		this.key = key;
	}

	/**
	 * @return the short label the statistic is looked up by
	 */
	public String getLabel()
	{
		return label;
	}

	/**
	 * @return the summary statistic of an element's results that holds the value
	 */
	public SummaryStatistic getKey()
	{
		return key;
	}
}
