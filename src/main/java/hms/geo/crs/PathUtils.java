package hms.geo.crs;

/** Shell, being written. */
public class PathUtils {
}
