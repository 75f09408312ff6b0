package hms.model.basin.layer;

import hec.map.WorldRect;

import java.util.ArrayList;
import java.util.List;

/**
 * The map layer of a basin model: its feature entries, and the extent and view of the map.
 */
public class BasinLayer {

    private final List<LayerFeatureEntry> entries = new ArrayList<>();
    private WorldRect viewRect;
    private WorldRect extentRect;

    /**
     * @return the entries, in the order added
     */
    public List<LayerFeatureEntry> getEntries() {
        synchronized (entries) {
            return new ArrayList<>(entries);
        }
    }

    /**
     * Adds an entry, replacing one of the same name.
     */
    public void addEntry(LayerFeatureEntry entry) {
        synchronized (entries) {
            entries.removeIf(e -> e.getName().equals(entry.getName()));
            entries.add(entry);
        }
    }

    /**
     * Removes an entry.
     */
    public void removeEntry(LayerFeatureEntry entry) {
        synchronized (entries) {
            entries.remove(entry);
        }
    }

    /**
     * @param includeHidden whether hidden entries count
     * @return the entries of the layer
     */
    public List<LayerFeatureEntry> listComponents(boolean includeHidden) {
        return getEntries();
    }

    /** @param rect the part of the map shown */
    public void setViewRect(WorldRect rect) { viewRect = rect; }
    /** @param rect the extent of the map */
    public void setExtentRect(WorldRect rect) { extentRect = rect; }

    /**
     * Forgets the view and extent, so they are computed from the elements again.
     */
    public void resetBounds() {
        viewRect = null;
        extentRect = null;
    }
}
