package hms.geo.layer;

/**
 * A source of the features of one layer of a basin model's geometry; the geometry tasks ask for
 * the source of the kind of element they handle.
 */
public class LayerSource
{
}
