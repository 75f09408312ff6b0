package hms.model;

import hms.grid.GridGeometry;

/**
 * Collects the settings of a GeometryIndexCache: the grid it looks cells up in, given as a source
 * and its settings together with the factory that opens them.
 */
public class GeometryIndexCacheBuilder {

    /**
     * Opens the grid that a cache looks cells up in.
     */
    public interface Factory {

        /**
         * @param source the grid source
         * @param settings the settings the source is read with
         * @return the grid
         */
        GridGeometry create(String source, Object settings);
    }

    Factory factory;
    String source;
    Object settings;
}
