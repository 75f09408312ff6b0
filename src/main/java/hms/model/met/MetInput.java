package hms.model.met;

/**
 * A meteorologic method that reads its values from gridded data.
 */
public interface MetInput
{
}
