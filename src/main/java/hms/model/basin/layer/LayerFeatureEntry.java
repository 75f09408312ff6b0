package hms.model.basin.layer;

/**
 * One feature layer of a file, shown in a basin's map layer under a display name.
 */
public class LayerFeatureEntry {

    private final BasinLayer layer;
    private final String file;
    private final String feature;
    private final String name;

    /**
     * @param layer the map layer the entry belongs to
     * @param file the file of the feature
     * @param feature the feature layer in the file
     * @param name the name shown
     */
    public LayerFeatureEntry(BasinLayer layer, String file, String feature, String name) {
        this.layer = layer;
        this.file = file;
        this.feature = feature;
        this.name = name;
    }

    /** @return the name shown */
    public String getName() { return name; }
    /** @return the file of the feature */
    public String getFile() { return file; }
    /** @return the feature layer in the file */
    public String getFeature() { return feature; }
    /** @return the map layer the entry belongs to */
    public BasinLayer getLayer() { return layer; }
}
