package hms.geo.grid;

/**
 * Where a cell of a gridded computation lies; the gridded parameter sources take it to find the
 * values of that cell.
 */
public class GeoContext
{
}
