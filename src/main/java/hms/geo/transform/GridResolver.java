package hms.geo.transform;

/** Shell, being written. */
public class GridResolver {
}
