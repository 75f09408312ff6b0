package hms.model.met;

/**
 * A wind method that reads its values from gages.
 */
public interface MetWindSource
{
}
