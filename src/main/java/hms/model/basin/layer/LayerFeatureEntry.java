package hms.model.basin.layer;

/**
 * One feature file shown in a basin layer.
 */
public class LayerFeatureEntry {
}
