package hms.model.met;

/**
 * The quantity a moisture method supplies for the air: the dew point temperature, the relative
 * humidity, or the daily minimum temperature standing in for the dew point.
 */
public enum MetricType
{
	DEW_POINT,
	RELATIVE_HUMIDITY,
	DAILY_MIN_TEMPERATURE
}
