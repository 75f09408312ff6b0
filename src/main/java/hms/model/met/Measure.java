package hms.model.met;

/**
 * The quantities a meteorologic model computes, one method per quantity. Each method reports the
 * quantity it supplies as its data source, and the model keeps one wrapper per quantity. Cloud
 * cover is only read by other methods; UNDEFINED stands for a group that supplies none.
 */
public enum Measure
{
	PRECIPITATION("Precipitation"),
	AIR_TEMPERATURE("Air Temperature"),
	ATMOSPHERIC_PRESSURE("Atmospheric Pressure"),
	DEW_POINT("Dew Point"),
	WIND_SPEED("Wind Speed"),
	SHORTWAVE_RADIATION("Shortwave Radiation"),
	LONGWAVE_RADIATION("Longwave Radiation"),
	EVAPOTRANSPIRATION("Evapotranspiration"),
	CLOUD_COVER("Cloud Cover"),
	UNDEFINED("Undefined");

	private final String name;

	Measure(String name)
	{
		this.name = name;
	}

	/**
	 * @return the name of the quantity, as messages about it show it
	 */
	public String getName()
	{
		return name;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
