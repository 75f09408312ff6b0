package hms.geo.layer;

/** Shell, being written. */
public class LayerSource {
}
