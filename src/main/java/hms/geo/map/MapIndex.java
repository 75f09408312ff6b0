package hms.geo.map;

/**
 * Selects the cell of a gridded parameter map that a computation reads; the loss models pass it
 * to their parameter sources.
 */
public class MapIndex
{
}
