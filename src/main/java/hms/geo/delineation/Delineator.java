package hms.geo.delineation;

/** Shell, being written. */
public class Delineator {
}
