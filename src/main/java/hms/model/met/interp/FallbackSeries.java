package hms.model.met.interp;

/** SKELETON-MET1 */
public class FallbackSeries implements GridSink {
}
