/*
 * Loads the merged geometry of a named basin element and its children from the basin's GIS file,
 * and separately reads that file's spatial reference. The basin model is acquired from the shared
 * data store and released in finally, so the release also happens when reading fails.
 */
package hms.hydrology.geometry;

import hms.geo.BasinFileNames;
import hms.fileio.FeatureSource;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;
import hms.model.data.DataStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.gdal.gdalconst.gdalconstConstants;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.gdal.osr.SpatialReference;
import org.locationtech.jts.geom.Geometry;

public class SubbasinSource {

    private static final Logger logger = Logger.getLogger(SubbasinSource.class.getName());

    private final String basinName;
    private final String subbasinName;


    SubbasinSource(SubbasinSourceBuilder builder) {
        this.basinName = builder.basinName;
        this.subbasinName = builder.subbasinName;
    }
    public static SubbasinSourceBuilder builder() {
        return new SubbasinSourceBuilder();
    }

    public Geometry loadGeometry() {
        // These names filter the subbasin2D features by their name field: one for each child, plus
        // the element itself when it is a Subbasin.
        HashSet<String> allowedIds = new HashSet<>();
        BasinProxy basinProxy = DataStore.getInstance().getBasinProxy(basinName);
        BasinModel basin = basinProxy.acquire();
        try {
            BasinElement element = basin.getElement(subbasinName);
            List<BasinElement> children = element.getChildren(false);
            // The element is appended directly to the list that getChildren returned.
            if (element instanceof Subbasin) {
                children.add(element);
            }
            children.forEach(c -> allowedIds.add(c.getName()));
            String gisPath = BasinFileNames.getGisPath(DataStore.getInstance().getBasinProxy(basinName)).toString();

            List<Geometry> geoms = new ArrayList<>();
            // Read subbasin geometries from the GIS file
            try (FeatureSource fs = FeatureSource.builder()
                    .setPath(gisPath)
                    .setLayerName("subbasin2D")
                    .setIdField("name")
                    .setAllowedIds(allowedIds)
                    .build()) {

                geoms.addAll(fs.getGeometries());

            } catch (Exception e) {
                // Errors opening or reading the file are logged, not thrown, so the union then
                // runs on whatever geometries were gathered, possibly none.
                logger.log(Level.SEVERE, e, e::getMessage);
            }

            return SliverUnion.union2(geoms);
        } finally {
            basinProxy.release();
        }
    }

    public String getSpatialReferenceWkt() {
        // Opens the GIS file directly and always reads the subbasin2D layer. The data source is
        // deleted in finally, and the layer and spatial reference are deleted after the WKT is
        // exported.
        DataSource dataSource = ogr.Open(BasinFileNames.getGisPath(DataStore.getInstance().getBasinProxy(basinName)).toString(), gdalconstConstants.GA_ReadOnly);
        try {
            Layer layer = dataSource.GetLayer("subbasin2D");
            SpatialReference sr = layer.GetSpatialRef();
            String wkt = sr.ExportToPrettyWkt();
            layer.delete();
            sr.delete();
            return wkt;
        } finally {
            dataSource.delete();
        }
    }

}
