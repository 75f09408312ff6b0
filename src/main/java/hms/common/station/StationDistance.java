package hms.common.station;

/** Shell, being written. */
public class StationDistance {
}
