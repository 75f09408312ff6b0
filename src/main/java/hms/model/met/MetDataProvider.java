package hms.model.met;

/**
 * A meteorologic method that supplies its computed values to the other methods of its model.
 */
public interface MetDataProvider
{
}
