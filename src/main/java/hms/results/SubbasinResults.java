package hms.results;

import hec.heclib.util.HecDouble;

import hms.model.basin.BasinElement;
import hms.model.data.DataStore;
import hms.model.data.results.StatisticValue;
import hms.model.data.results.SummaryStatistic;
import hms.model.project.ElementType;

import java.time.LocalDateTime;

/**
 * The stored results of a subbasin: the outflow statistics and the peak snow water equivalent.
 */
public class SubbasinResults extends ResultData
{
	SubbasinResults(ElementStore store, BasinElement element, String directory)
	{
		super(store, element, directory);
	}

	SubbasinResults(ElementStore store, String name, String directory)
	{
		super(store, name, ElementType.SUBBASIN, directory);
	}

	@Override
	public ElementType getElementType()
	{
		return ElementType.SUBBASIN;
	}

	/**
	 * The snow water equivalent is taken only when the compute gave it.
	 */
	@Override
	public ElementStatistics getStatistics()
	{
		SweData data = new SweData();
		fill(data);

		StatisticValue value = getStatistic(SummaryStatistic.SWE_MAXIMUM);
		if (value != null)
		{
			data.sweValue.set((HecDouble) value.getValue());
			data.sweValue.setPrecision(DataStore.instance().getDepthPrecision());
		}
		value = getStatistic(SummaryStatistic.SWE_MAXIMUM_TIME);
		if (value != null)
		{
			data.sweTime = (LocalDateTime) value.getValue();
		}
		return data;
	}
}
