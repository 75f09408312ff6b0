package hms.geo.flow;

/** Shell, being written. */
public class NormalDepthResult {
}
