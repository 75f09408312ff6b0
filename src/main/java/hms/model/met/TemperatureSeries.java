package hms.model.met;

import hms.model.TimeStep;

/**
 * The temperatures of one step for a place: the step, the air temperature, the daily minimum and
 * maximum, and the radiation that goes with them. The temperature methods fill it each step for the
 * methods that compute from temperature.
 */
public class TemperatureSeries
{
	private TimeStep time;
	private double temperature;
	private double minTemp;
	private double maxTemp;
	private double radiation;

	/**
	 * @param time the step the values belong to
	 */
	public void setTime(TimeStep time)
	{
		this.time = time;
	}

	/**
	 * @return the step the values belong to
	 */
	public TimeStep getTime()
	{
		return time;
	}

	/**
	 * @return the air temperature of the step
	 */
	public double getTemperature()
	{
		return temperature;
	}

	/**
	 * @return the radiation of the step
	 */
	public double getRadiation()
	{
		return radiation;
	}

	/**
	 * @param temperature the air temperature of the step
	 */
	public void setTemperature(double temperature)
	{
		this.temperature = temperature;
	}

	/**
	 * @param minTemp the minimum temperature of the day
	 */
	public void setMinTemp(double minTemp)
	{
		this.minTemp = minTemp;
	}

	/**
	 * @param maxTemp the maximum temperature of the day
	 */
	public void setMaxTemp(double maxTemp)
	{
		this.maxTemp = maxTemp;
	}

	/**
	 * @param radiation the radiation of the step
	 */
	public void setRadiation(double radiation)
	{
		this.radiation = radiation;
	}
}
