package hms.results;

import hec.heclib.dss.HecPairedData;
import hec.io.PairedDataContainer;

import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.data.results.StatisticData;
import hms.model.data.results.SummaryStatistic;
import hms.model.sampling.UncertaintyAnalysis;
import hms.model.sampling.AnalysisPoint;
import hms.util.ControlIntervals;
import hms.util.HecTimeConverter;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Access to the stored results of one element of a simulation.
 * 
 */
public class ElementDataAccess {
	private final AnalysisPoint element;

	public ElementDataAccess(AnalysisPoint element) {
		this.element = element;
	}

	public List<SummaryStatistic> getStatistics() {
		List<SummaryStatistic> statistics = new ArrayList<>();
		// Elements with no stored outputs yield an empty list rather than null.
		ElementOutputs elementData = element.getSimulation().getElementStore().getElementOutputs(
			element.getName());
		if (elementData == null) {
			return statistics;
		}
		List<StatisticRecord> records = elementData.getStatistics();
		for (final StatisticRecord record : records) {
			statistics.add(record.getType());
		}
		return statistics;
	}

	/**
	 * Reads the value of the specified statistic for this element.
	 * If the statistic has not been stored, the returned result is left empty.
	 * @param stat the statistic to read
	 * @return the name, statistic, units and value of the result
	 */
	public StatisticData getStatisticPairedData(SummaryStatistic stat) {
		// Elements with no stored outputs yield an empty result.
		ElementOutputs elementData = element.getSimulation().getElementStore().getElementOutputs(
			element.getName());
		if (elementData == null) {
			return new StatisticData();
		}
		List<StatisticRecord> records = elementData.getStatistics();
		PairedDataContainer paired = null;
		for (final StatisticRecord record : records) {
			// Only the first record of the requested type is read; any later duplicates are
			// ignored.
			if (!record.getType().equals(stat)) continue;
			paired = new PairedDataContainer();
			HecPairedData pairedData = new HecPairedData();
			pairedData.setDSSFileName(record.getDssFileName(), true);
			pairedData.setPathname(record.getDssPathname());
			pairedData.read(paired);
			break;
		}
		StatisticData result = new StatisticData();
		// The result is filled only when exactly one curve was read. A missing record or a
		// multi-curve record leaves it empty.
		if (paired != null && paired.numberCurves == 1) {
			result.setName(elementData.getName());
			result.setStatistic(stat);
			result.setUnits(paired.yunits);
			result.setValue(paired.yOrdinates[0]);		// First ordinate is the value.
		}
		return result;
	}

	public List<SeriesDescriptor> getTimeSeriesTypes() {
		List<SeriesDescriptor> tsTypes = new ArrayList<>();
		ElementOutputs elementData =
			element.getSimulation().getElementStore().getElementOutputs(
				element.getName());
		if (elementData == null) {
			return tsTypes;
		}
		List<TimeSeriesRecord> records = elementData.getTimeSeries();
		for (final TimeSeriesRecord record : records) {
			tsTypes.add(record.getType());
		}
		return tsTypes;
	}

	/**
	 * Returns null when no stored record has the requested type.
	 */
	public HmsTimeSeries getTimeSeries(SeriesDescriptor tsType) {
		UncertaintyAnalysis eval = element.getSimulation();
		ElementStore cache = eval.getElementStore();
		ElementOutputs elementData = cache.getElementOutputs(
			element.getName());
		if (elementData == null) {
			return null;
		}

		TimeSeriesRecord record = null;
		List<TimeSeriesRecord> records = elementData.getTimeSeries();
		for (final TimeSeriesRecord rec : records) {
			if (rec.getType().equals(tsType)) {
				record = rec;
				break;
			}
		}
		if (record == null) {
			return null;
		}

		// Create the return time series.
		HmsTimeSeries timeSeries = new HmsTimeSeries();
		timeSeries.setDSSFileName(record.getDssFileName());
		timeSeries.setPathname(record.getDssPathname());

		// Set the start and end date/times.
		LocalDateTime zdt = eval.getStartTime();
		// The time window runs from the simulation's start time to its end time, converted to HEC
		// time.
		timeSeries.setStartTime(HecTimeConverter.localToHecTime(zdt));
		zdt = eval.getEndTime();
		timeSeries.setEndTime(HecTimeConverter.localToHecTime(zdt));

		// Set the interval recorded by the results writer.
		String interval = eval.getSpatialResultVariables().getInterval(
			timeSeries.bPart(), SeriesDescriptor.forType(record.getType().getType()));
		// A null or "Unknown" interval leaves the series interval unset.
		if (interval == null || "Unknown".equals(interval)) {
			// Leave the time series at the default of unknown
		} else {
			// The interval name is converted to minutes before it is set on the series.
			int intervalMinutes = ControlIntervals.intervalMinutes(interval);
			timeSeries.setInterval(intervalMinutes);
		}
		return timeSeries;
	}

}	// end class ElementDataAccess
