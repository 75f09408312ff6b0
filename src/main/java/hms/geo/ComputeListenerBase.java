package hms.geo;

/** Shell, being written. */
public class ComputeListenerBase {
}
