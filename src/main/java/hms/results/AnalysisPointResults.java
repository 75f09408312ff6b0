package hms.results;

import hms.model.ensemble.AnalysisPoint;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * The stored results of one point of an ensemble analysis: the records of its time series and of
 * its summary statistics in the .dss files.
 */
public class AnalysisPointResults
{
	private final AnalysisPoint point;
	private final List<TimeSeriesResult> series = new ArrayList<>();
	private final List<StatisticResult> statistics = new ArrayList<>();

	/**
	 * @param point the point the results are of
	 */
	AnalysisPointResults(AnalysisPoint point)
	{
		this.point = point;
	}

	/**
	 * @return the name of the point
	 */
	public String getName()
	{
		return point.getName();
	}

	/**
	 * @param result a time series of the point
	 */
	void addSeries(TimeSeriesResult result)
	{
		series.add(result);
	}

	/**
	 * @param result a summary statistic of the point
	 */
	void addStatistic(StatisticResult result)
	{
		statistics.add(result);
	}

	/**
	 * @return the time series of the point, in the order they were added
	 */
	public List<TimeSeriesResult> getTimeSeriesResults()
	{
		return series;
	}

	/**
	 * @return the summary statistics of the point, in the order they were added
	 */
	public List<StatisticResult> getStatisticResults()
	{
		return statistics;
	}

	/**
	 * Writes the point's series, then its statistics, under the point's element.
	 *
	 * @param pointElement the element of the point
	 */
	void writeTo(Element pointElement)
	{
		for (TimeSeriesResult result : series)
		{
			result.writeTo(pointElement);
		}
		for (StatisticResult result : statistics)
		{
			result.writeTo(pointElement);
		}
	}
}
