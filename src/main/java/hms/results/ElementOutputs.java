package hms.results;

import hms.model.sampling.AnalysisPoint;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * The outputs stored for one element of a simulation.
 * Provides access to the name, time series, and statistics
 * that have been recorded for the element.
 * 
 */
public class ElementOutputs {
	private final String name;
	private final List<TimeSeriesRecord> timeSeries;
	private final List<StatisticRecord> statistics;

	/**
	 * Only the element's name is kept; both lists start empty and are filled through the add
	 * methods.
	 */
	protected ElementOutputs(AnalysisPoint as) {
		this.name = as.getName();
		this.timeSeries = new ArrayList<TimeSeriesRecord>();
		this.statistics = new ArrayList<StatisticRecord>();
	}

	/**
	 * Outputs of the element with the given name; both lists start empty.
	 */
	ElementOutputs(String name) {
		this.name = name;
		this.timeSeries = new ArrayList<TimeSeriesRecord>();
		this.statistics = new ArrayList<StatisticRecord>();
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the stored list itself, so changes made by callers change these outputs.
	 */
	public List<TimeSeriesRecord> getTimeSeries() {
		return timeSeries;
	}

	protected void addTimeSeries(TimeSeriesRecord record) {
		getTimeSeries().add(record);
	}

	public List<StatisticRecord> getStatistics() {
		return statistics;
	}

	protected void addStatistic(StatisticRecord record) {
		getStatistics().add(record);
	}

	/**
	 * Time series are written before statistics. Each record skips itself when it has no type or
	 * no pathname.
	 */
	protected void writeXml(Element resultElement) {
		for (TimeSeriesRecord series : getTimeSeries()) {
			series.writeXml(resultElement);
		}
		for (StatisticRecord stat : getStatistics()) {
			stat.writeXml(resultElement);
		}
	}

}	// end class ElementOutputs
