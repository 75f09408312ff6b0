package hms.model.met;

/**
 * A meteorologic method whose values other methods of the model read in the same step, such as dew point, wind and longwave radiation.
 */
public interface DewPointProvider
{
}
