package hms.geo.landuse;

/** Shell, being written. */
public class SubbasinSetting {
}
