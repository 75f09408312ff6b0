package hms.geo.reach;

/** Shell, being written. */
public class ReachStore {
}
