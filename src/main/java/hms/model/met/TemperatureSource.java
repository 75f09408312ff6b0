package hms.model.met;

/**
 * A temperature method that supplies temperatures to the methods that compute from them.
 */
public interface TemperatureSource
{
}
