package hms.report.basin;

import hec.heclib.util.HecTime;

import hms.ParameterValue;
import hms.model.basin.BasinElement;
import hms.model.basin.ReservoirElement;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesGroup;
import hms.model.data.results.StatisticValue;
import hms.model.project.ElementType;
import hms.results.ResultData;
import hms.summary.Parameter;
import hms.summary.Summary;
import hms.summary.TimeSeriesData;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Converts simulation output ({@link ResultData}) into the
 * {@link Summary} model: name/value statistics plus references to the
 * HEC-DSS time series of the hydro group.
 */
final class SummaryFactory
{

	/**
	 * Builds the {@link Summary} for one basin element.
	 *
	 * @param element  the basin element (for drainage and gage info)
	 * @param result   the element's simulation results
	 * @param windowStart simulation window start
	 * @param windowEnd   simulation window end
	 * @return the populated summary
	 */
	public static Summary create(BasinElement element, ResultData result,
							   HecTime windowStart, HecTime windowEnd)
	{
		// The title comes from the result, not the element. Time series are only referenced here
		// and read later, on first access.
		return Summary.builder()
				.withTitle(result.getName())
				.withParameters(collectParameters(result))
				.withTimeSeries(collectTimeSeries(result, windowStart, windowEnd))
				.withInfo(collectInfo(element))
				.build();
	}

	private static List<Parameter> collectParameters(ResultData result)
	{
		return result.getStatisticValues().stream()
				.map(SummaryFactory::toParameter)
				.collect(Collectors.toList());
	}

	private static Parameter toParameter(StatisticValue statistic)
	{
		// Mapped crosswise: the display string becomes the code, the value string the name, and
		// the units the value. findParameter and getParameterMap key on the code.
		return Parameter.builder()
				.withCode(nullToEmpty(statistic.getDisplayString()))
				.withName(nullToEmpty(statistic.getValueString()))
				.withValue(nullToEmpty(statistic.getUnits()))
				.build();
	}

	private static String nullToEmpty(String s)
	{
		// Nulls become empty strings, so getParameterMap and findParameter never see a null code
		// or name from here.
		return s == null ? "" : s;
	}

	/**
	 * Collects one {@link TimeSeriesData} per DSS series of the hydro group.
	 */
	private static List<TimeSeriesData> collectTimeSeries(ResultData result,
														HecTime windowStart, HecTime windowEnd)
	{
		List<HmsTimeSeries> hydroSeries = result.getSeries(SeriesGroup.HYDRO);
		if (hydroSeries == null)
		{
			// A result with no hydro series gives an empty, unmodifiable list rather than null.
			return List.of();
		}
		return hydroSeries.stream()
				.map(series -> toTimeSeriesData(series, windowStart, windowEnd))
				.collect(Collectors.toList());
	}

	private static TimeSeriesData toTimeSeriesData(HmsTimeSeries series,
												 HecTime windowStart, HecTime windowEnd)
	{
		// Every series gets the simulation window as its bounds, not the span of its own record.
		return TimeSeriesData.builder()
				.withSource(series.getDescriptor().getSeriesType())
				.withDssFileName(series.DSSFileName())
				.withPathname(series.pathname())
				.withStartTime(windowStart)
				.withEndTime(windowEnd)
				.build();
	}

	/**
	 * Builds the variable info block (drainage area, observed gages).
	 */
	private static Map<String, String> collectInfo(BasinElement element)
	{
		Map<String, String> info = new LinkedHashMap<>();
		ParameterValue drainageArea = element.getDrainageArea();
		// The value and its units go under separate keys. The 2 is passed straight to
		// ParameterValue.format.
		info.put("DrainageArea", drainageArea.format(2));
		info.put("DrainageAreaUnits", drainageArea.getUnits());

		String flowGage = element.getObservedFlowGage();
		// Gage keys are added only when set, so readers of the info map must treat them as
		// optional.
		if (flowGage != null && !flowGage.isEmpty())
		{
			info.put("ObservedFlowGage", flowGage);
		}

		// The instanceof pattern also guards the cast when the element type and the class
		// disagree.
		if (element.getElementType() == ElementType.RESERVOIR
				&& element instanceof ReservoirElement reservoir
				&& reservoir.getReservoirData() != null)
		{
			String elevGage = reservoir.getReservoirData().getObservedPoolElevationGage();
			if (elevGage != null && !elevGage.isEmpty())
			{
				info.put("ObservedPoolElevationGage", elevGage);
			}
		}
		return info;
	}
}
