/*
 * Maps each layer name to the attribute column that holds its element or subbasin name, kept in
 * insertion order because it extends LinkedHashMap.
 */
package hms.geo;

import java.util.LinkedHashMap;

/**
 * Defines default name columns for layer names.
 *
 */
public class LayerNameMap extends LinkedHashMap<String, String> {

    public LayerNameMap() {
        // subbasin2d and reach2d use the same name column that BasinSplitter filters on and
        // writes.
        this.put("subbasin2d", "name");
        this.put("discretization", "subbasin");
        this.put("subbasin_statistics", "subbasin_name");
        this.put("longest_flowpath", "subbasin");
        this.put("centroid", "subbasin");
        this.put("centroidal_flowpath", "subbasin");
        this.put("teneightyfive_flowpath", "subbasin");
        this.put("reach2d", "name");
        this.put("outlet", "name");
        this.put("gridded_deficit_constant", "name");
        this.put("gridded_simple_canopy", "name");
        this.put("gridded_simple_surface", "name");
        this.put("gridded_scs_loss", "name");
        this.put("gridded_green_ampt_loss", "name");
        this.put("gridded_sma_loss", "name");
    }
}
