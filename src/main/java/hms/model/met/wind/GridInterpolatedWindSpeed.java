package hms.model.met.wind;

import hms.model.data.grid.GridDataSet;
import hms.model.met.MeteorologicModel;

/**
 * Grid wind speed that reads the owning controller's interpolated series instead of a series of
 * its own.
 */
class GridInterpolatedWindSpeed extends WindGridMet
{
	final InterpolatedWindSpeedController controller;

	public GridInterpolatedWindSpeed(InterpolatedWindSpeedController controller, MeteorologicModel model)
	{
		super(model);
		this.controller = controller;
	}

	/**
	 * @return Implementation-specific time series from which wind speed values will be retrieved
	 */
	@Override
	GridDataSet findSeries()
	{
		return controller.getInterpolatedSeries();
	}
}
