package hms.results;

import hec.heclib.dss.HecPairedData;
import hec.io.PairedDataContainer;

import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.data.results.StatisticData;
import hms.model.data.results.SummaryStatistic;
import hms.model.ensemble.AnalysisPoint;
import hms.model.ensemble.EnsembleAnalysis;
import hms.util.ControlIntervals;
import hms.util.HecTimeConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * A proxy for getting and loading time series data associated with a point analysis result.
 */
public class PointResultsView implements EnsembleElementAccess {

	/**
	 * Create a new instance of a <code>PointResultsView</code>.
	 * 
	 * @param analysisPoint the point for which to load results
	 */
	public PointResultsView(AnalysisPoint analysisPoint) {

		// Only the point is kept; results are looked up again on every call, so the view reflects
		// results added or cleared after it was created.
		this.analysisPoint = analysisPoint;
	}

	/**
	 * Get the descriptors for summary statistic data associated with this point.
	 * 
	 * @return A list of the descriptors for each summary statistic available.
	 */
	@Override
	public List<SummaryStatistic> getStatistics() {

		List<SummaryStatistic> list = new ArrayList<>();

		EnsembleAnalysis ea = analysisPoint.getAnalysis();
		EnsembleAnalysisResults result = ea.getResults();
		AnalysisPointResults point = result.findPoint(analysisPoint.getName());

		// With no results recorded for this point, an empty list is returned, never null.
		if (point == null) {
			return list;
		}

		for (StatisticResult stat : point.getStatisticResults()) {
			list.add(stat.getType());
		}

		return list;
	}

	/**
	 * Load a curve of statistics from the DSS file.
	 * 
	 * @param type the <code>SummaryStatistic</code> to load.
	 * 
	 * @return the <code>StatisticData</code> associated with the specified <code>SummaryStatistic</code>.
	 */
	public StatisticData readStatistic(SummaryStatistic type) {

		EnsembleAnalysis ea = analysisPoint.getAnalysis();
		EnsembleAnalysisResults result = ea.getResults();
		AnalysisPointResults point = result.findPoint(analysisPoint.getName());

		if (point == null) {
			return new StatisticData();
		}

		PairedDataContainer pdc = null;

		// Only the first statistic of the requested type is read; later entries of the same type
		// are ignored.
		for (StatisticResult stat : point.getStatisticResults()) {

			if (!stat.getType().equals(type)) {
				continue;
			}

			pdc = new PairedDataContainer();
			HecPairedData phd = new HecPairedData();
			phd.setDSSFileName(stat.getDssFileName(), true);
			phd.setPathname(stat.getDssPathname());
			phd.read(pdc);
			break;
		}

		StatisticData data = new StatisticData();

		// Values are filled in only when exactly one curve was read. Otherwise, including when no
		// statistic matched, an empty StatisticData with no element name or statistic set is
		// returned.
		if (pdc != null && pdc.numberCurves == 1) {

			data.setName(point.getName());
			data.setStatistic(type);

			data.setUnits(pdc.yunits);
			// Only the y ordinates of the single curve are kept; the x ordinates are not copied.
			data.setValues(pdc.yOrdinates[0]);
		}

		return data;
	}

	/**
	 * Get the descriptors for time series associated with this point.
	 * 
	 * @return A list of the descriptors for each time series available.
	 */
	public List<SeriesDescriptor> getTimeSeries() {

		List<SeriesDescriptor> list = new ArrayList<>();

		EnsembleAnalysis ea = analysisPoint.getAnalysis();
		EnsembleAnalysisResults result = ea.getResults();
		AnalysisPointResults point = result.findPoint(analysisPoint.getName());

		if (point == null) {
			return list;
		}

		for (TimeSeriesResult ts : point.getTimeSeriesResults()) {
			list.add(ts.getTimeSeriesType());
		}

		return list;
	}

	/**
	 * Create a list of <code>HmsTimeSeries</code> instances, one for each selected descriptor.
	 * 
	 * @param descriptor descriptor for time series to load (must match one of the descriptors returned by <code>getTimeSeries()</code>.
	 * 
	 * @return The list of <code>HmsTimeSeries</code> instances.
	 */
	public List<HmsTimeSeries> loadTimeSeries(SeriesDescriptor descriptor) {

		EnsembleAnalysis ea = analysisPoint.getAnalysis();
		EnsembleAnalysisResults result = ea.getResults();
		AnalysisPointResults point = result.findPoint(analysisPoint.getName());

		if (point == null) {
			return new ArrayList<>();
		}

		// Every result with an equal descriptor is loaded, so duplicates yield one series each,
		// and no match yields an empty list.
		List<TimeSeriesResult> matching = point.getTimeSeriesResults().stream().filter(series -> (series.getTimeSeriesType().equals(descriptor))).toList();
		List<HmsTimeSeries> list = new ArrayList<>();

		for (TimeSeriesResult result1 : matching) {
			HmsTimeSeries ts;
			ts = new HmsTimeSeries();
			ts.setDSSFileName(result1.getDssFileName());
			ts.setPathname(result1.getDssPathname());
			ts.setStartTime(HecTimeConverter.localToHecTime(ea.getStartTime()));
			ts.setEndTime(HecTimeConverter.localToHecTime(ea.getEndTime()));
			// The interval is looked up by the series' B part and by a descriptor rebuilt from the
			// base type alone, so a statistic modifier on the stored descriptor does not take part
			// in the lookup.
			String interval = ea.getSpatialResultVariables().getInterval(ts.bPart(), SeriesDescriptor.of(result1.getTimeSeriesType().getType()));
			// A missing or "Unknown" interval leaves the series interval unset instead of failing.
			if (interval != null && !"Unknown".equals(interval)) {
				ts.setInterval(ControlIntervals.intervalMinutes(interval));
			}
			list.add(ts);
		}
		return list;
	}

	/**
	 * Find a time series of the specified type.
	 * 
	 * @param descriptor descriptor to find.
	 * 
	 * @return The object representing the time series, or <code>null</code> if the time series was not found.
	 */
	public HmsTimeSeries findTimeSeries(SeriesDescriptor descriptor) {

		HmsTimeSeries ts = null;

		if (!descriptor.equals(SeriesDescriptor.of(SeriesType.OBSERVED_FLOW)) && !descriptor.equals(SeriesDescriptor.of(SeriesType.CUMULATIVE_OBSERVED_FLOW)) && !descriptor.equals(SeriesDescriptor.of(SeriesType.OBSERVED_STAGE))) {
			// only observed series are looked up here
			return null;
		}

		EnsembleAnalysis ea = analysisPoint.getAnalysis();
		EnsembleAnalysisResults result = ea.getResults();
		AnalysisPointResults point = result.findPoint(analysisPoint.getName());

		if (point == null) {
			return null;
		}

		// Any matching result may be chosen. Unlike firstTimeSeries, the returned series gets no
		// interval.
		Optional<TimeSeriesResult> first = point.getTimeSeriesResults().stream().filter(series -> (series.getTimeSeriesType().equals(descriptor))).findAny();

		if (first.isPresent()) {

			TimeSeriesResult found = first.get();
			ts = new HmsTimeSeries();
			ts.setDSSFileName(found.getDssFileName());
			ts.setPathname(found.getDssPathname());

			ts.setStartTime(HecTimeConverter.localToHecTime(ea.getStartTime()));
			ts.setEndTime(HecTimeConverter.localToHecTime(ea.getEndTime()));
		}

		return ts;
	}

	/**
	 * Find the first time series of the specified type.
	 * 
	 * @param type time series type to find
	 * 
	 * @return The time series found, or <code>null</code> if there was no matching time series.
	 */
	public HmsTimeSeries firstTimeSeries(SeriesDescriptor type) {

		EnsembleAnalysis ea = analysisPoint.getAnalysis();
		EnsembleAnalysisResults result = ea.getResults();
		AnalysisPointResults point = result.findPoint(analysisPoint.getName());

		if (point == null) {
			return null;
		}

		TimeSeriesResult result1 = null;

		// Scans in stored order and stops at the first equal descriptor.
		for (TimeSeriesResult tsr : point.getTimeSeriesResults()) {

			if (tsr.getTimeSeriesType().equals(type)) {
				result1 = tsr;
				break;
			}
		}

		if (result1 == null) {
			return null;
		}

		HmsTimeSeries ts;
		ts = new HmsTimeSeries();
		ts.setDSSFileName(result1.getDssFileName());
		ts.setPathname(result1.getDssPathname());
		ts.setStartTime(HecTimeConverter.localToHecTime(ea.getStartTime()));
		ts.setEndTime(HecTimeConverter.localToHecTime(ea.getEndTime()));
		// retrieve the interval information from the data store
		String interval = ea.getSpatialResultVariables().getInterval(ts.bPart(), SeriesDescriptor.of(result1.getTimeSeriesType().getType()));
		if (interval != null && !"Unknown".equals(interval)) {
			ts.setInterval(ControlIntervals.intervalMinutes(interval));
		}

		return ts;
	}

	private final AnalysisPoint analysisPoint;

	/**
	 * Same as {@link #getTimeSeries()}.
	 */
	@Override
	public List<SeriesDescriptor> getTimeSeriesTypes() {
		return getTimeSeries();
	}
}
