package hms.geo.elevation;

/** Shell, being written. */
public class ElevationRecord {
}
