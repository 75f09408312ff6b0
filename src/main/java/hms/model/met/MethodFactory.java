package hms.model.met;

/**
 * A method that builds the per-subbasin components that compute its values.
 */
public interface MethodFactory
{
}
