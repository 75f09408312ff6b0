package hms.geo.map;

/** Shell, being written. */
public class MapIndex {
}
