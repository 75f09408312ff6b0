/*
 * Result data for a source element: its statistics carry only the shared base fields, and its
 * series is a plain time series built from the element's result.
 */
package hms.results;

import hms.model.basin.BasinElement;
import hms.model.project.ElementType;

public class SourceElement extends ResultData
{
	SourceElement(ElementStore owner, BasinElement element, String path)
	{
		super(owner, element, path);
	}
	SourceElement(ElementStore owner, String elementId, String label)
	{
		super(owner, elementId, ElementType.SOURCE, label);
	}

	@Override
	public ElementType getElementType()
	{
		return ElementType.SOURCE;
	}

	@Override
	public ElementStatistics getStatistics()
	{
		SourceData data = new SourceData();
		super.fill(data);

		return data;
	}

	/**
	 * Unlike a sink, no basin series is built; fill loads the builder before build.
	 */
	public TimeSeriesData buildSeries()
	{
		TimeSeriesBuilder builder = new TimeSeriesBuilder();
		fill(builder);

		return builder.build();
	}
}
