package hms.results;

import hms.model.data.SeriesDescriptor;
import hms.model.data.results.SummaryStatistic;

import java.util.List;

/**
 * What the stored results of one point of an ensemble analysis offer a view: the statistics and
 * the kinds of time series that can be shown.
 */
public interface EnsembleElementAccess
{
	/**
	 * @return the summary statistics stored for the point
	 */
	List<SummaryStatistic> getStatistics();

	/**
	 * @return the kinds of time series stored for the point
	 */
	List<SeriesDescriptor> getTimeSeriesTypes();
}
