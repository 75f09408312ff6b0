package hms.model.met;

/**
 * A per-subbasin source that reads its values from a named gage.
 */
public interface MetMethod
{
}
