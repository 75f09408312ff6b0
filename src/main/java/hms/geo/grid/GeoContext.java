package hms.geo.grid;

/** Shell, being written. */
public class GeoContext {
}
