package hms.geo.elevation.io;

/** Shell, being written. */
public class RecordRegistry {
}
