package hms.results;

/**
 * A builder of a series of one kind of element, which the holders of a plain builder can still
 * take as a basin series or as time series data.
 */
public abstract class SeriesBuilderBase extends BasinSeriesBuilder
{
	/**
	 * @return the built series, as a basin series
	 */
	public abstract BasinSeries toBasinSeries();

	/**
	 * @return the built series, as time series data
	 */
	public abstract TimeSeriesData toTimeSeriesData();
}
