package hms.model.met;

/**
 * A pressure method that builds the per-subbasin sources that supply its values.
 */
public interface PressureFactory
{
}
