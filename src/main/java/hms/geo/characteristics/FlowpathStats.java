package hms.geo.characteristics;

/** Shell, being written. */
public class FlowpathStats {
}
