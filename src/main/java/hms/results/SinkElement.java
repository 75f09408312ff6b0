/*
 * Result data for a sink element. getStatistics copies the inflow statistics found among the
 * element's entries into a SinkData, using display precisions from the settings. buildSeries turns
 * the element's result into a BasinSeries.
 */
package hms.results;

import hec.heclib.util.HecDouble;

import hms.model.basin.BasinElement;
import hms.model.data.DataStore;
import hms.model.data.results.StatisticValue;
import hms.model.data.results.SummaryStatistic;
import hms.model.project.ElementType;

import java.time.LocalDateTime;

public class SinkElement extends ResultData
{
	SinkElement(ElementStore owner, BasinElement element, String path)
	{
		super(owner, element, path);
	}
	SinkElement(ElementStore owner, String elementId, String label)
	{
		super(owner, elementId, ElementType.SINK, label);
	}

	@Override
	public ElementType getElementType()
	{
		return ElementType.SINK;
	}

	/**
	 * With no entries, only the base fields from fill are set. Each statistic below is copied
	 * only when present, so missing ones keep empty values and null times.
	 */
	@Override
	public ElementStatistics getStatistics()
	{
		SinkData data = new SinkData();
		super.fill(data);

		if (getEntries() == null || getEntries().size() < 1)
		{
			return data;
		}

		StatisticValue value = getStatistic(SummaryStatistic.INFLOW_MAXIMUM);
		if (value != null)
		{
			// The statistic's value object is cast to HecDouble and copied into the field, which
			// then takes the expression digit precision.
			HecDouble result = (HecDouble)value.getValue();

			data.maximumInflow.set(result);
			data.maximumInflow.setPrecision(DataStore.getSettings().getExpressionDigits());
		}

		value = getStatistic(SummaryStatistic.INFLOW_MAXIMUM_TIME);
		if (value != null)
		{
			data.maximumInflowTime = (LocalDateTime)value.getValue();
		}

		value = getStatistic(SummaryStatistic.INFLOW_MINIMUM);
		if (value != null)
		{
			HecDouble result = (HecDouble)value.getValue();

			data.minimumInflow.set(result);
			data.minimumInflow.setPrecision(DataStore.getSettings().getExpressionDigits());
		}

		value = getStatistic(SummaryStatistic.INFLOW_MINIMUM_TIME);
		if (value != null)
		{
			data.minimumInflowTime = (LocalDateTime)value.getValue();
		}

		value = getStatistic(SummaryStatistic.INFLOW_VOLUME);
		if (value != null)
		{
			HecDouble result = (HecDouble)value.getValue();
			// When the unit system is 2, the volume is divided by 1000 before copying, so 5000
			// becomes 5.0; any other unit system keeps the value as read.
			if (getUnitSystem() == 2)
			{
				result.divide(1000.0);
			}

			data.inflowVolume.set(result);
			// Volume takes the volume digits and depth the depth digits, not the expression digits
			// used for inflows.
			data.inflowVolume.setPrecision(DataStore.getSettings().getVolumeDigits());
		}

		value = getStatistic(SummaryStatistic.INFLOW_DEPTH);
		if (value != null)
		{
			HecDouble result = (HecDouble)value.getValue();

			data.inflowDepth.set(result);
			data.inflowDepth.setPrecision(DataStore.getSettings().getDepthDigits());
		}

		return data;
	}

	public BasinSeries buildSeries()
	{
		BasinSeriesBuilder builder = new BasinSeriesBuilder();
		fill(builder);

		// The cast makes this call run the ResultSink overload of fill on the same builder before
		// the series is built.
		fill((ResultSink) builder);

		return builder.buildBasinSeries();
	}
}
