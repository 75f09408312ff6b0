/*
 * Writes a FeatureSet's features into a shapefile or SQLite layer through GDAL/OGR, creating the
 * data source and layer when they are absent. write holds an instance lock and runs in order:
 * replace a shapefile, open, remove existing features whose fid is being written, add missing
 * fields, then transform each geometry from the set's WKT into the layer's spatial reference and
 * create the features. Each phase runs in its own transaction when the layer supports them. Native
 * GDAL objects are released explicitly, and deleteFeatures removes features by fid without taking
 * the lock.
 */
package hms.fileio;

import hms.geo.GeometryUtil;
import hms.geo.transform.CoordinateTransformer;
import hms.util.StringUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.gdal.gdalconst.gdalconstConstants;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.Driver;
import org.gdal.ogr.Feature;
import org.gdal.ogr.FeatureDefn;
import org.gdal.ogr.FieldDefn;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.gdal.osr.SpatialReference;
import org.locationtech.jts.geom.Geometry;

public class VectorFileWriter {
    private static final Logger log = Logger.getLogger(VectorFileWriter.class.getName());
    /**
     * Serializes write calls on one instance only; deleteFeatures does not take it.
     */
    private final ReentrantLock lock;
    private final String path;
    private final String layerName;

    VectorFileWriter(VectorFileWriterBuilder builder) {
        this.path = builder.path;
        this.layerName = builder.layerName;
        this.lock = new ReentrantLock();
    }

    public static VectorFileWriterBuilder builder() {
        return new VectorFileWriterBuilder();
    }

    /**
     * Write the feature set to the destination file. If the destination path does not exist, it will be created.
     * Existing features with the same fid as a written feature are removed first.
     */
    public void write(FeatureSet featureSet) {
        Instant tic = Instant.now();

        this.lock.lock();
        try {
        if (this.path.endsWith(".shp")) {
            try {
                // Only this .shp path is deleted, so openSource then finds no file and creates a
                // new data source; a .sqlite target is opened in update mode and keeps its other
                // features.
                Files.deleteIfExists(Paths.get(this.path));
            } catch (IOException e) {
                log.log(Level.SEVERE, e, e::getMessage);
            }
        }

        Driver driver = driverFor(this.path);
        DataSource dataSource = openSource(driver, this.path);
        Layer layer = getOrCreateLayer(dataSource, this.layerName, featureSet);

        // The lock, taken before the shapefile delete and the opening above, serializes the
        // edits made through this writer instance.
        try {
            List<SpatialFeature> features = featureSet.getFeatures();

            // Fids come from attributes named "fid" in any case, and each raw value is cast to
            // Long, so a fid held in an IntAttribute would throw a ClassCastException.
            HashSet<Long> fids = new HashSet<>();
            features.forEach(feature2 ->
                feature2.getAttributes().forEach(attribute -> {
                    if(attribute.getName().equalsIgnoreCase("fid")){
                        fids.add((Long) attribute.getRawValue());
                    }}));

            // Deletion, field creation and feature creation are committed separately, so a failure
            // in a later phase does not undo an earlier one.
            boolean isTransaction = layer.TestCapability(ogr.OLCTransactions);

            if (isTransaction) {
                dataSource.StartTransaction();
            }

            deleteMatchingFeatures(layer, fids);

            if (isTransaction) {
                dataSource.CommitTransaction();
            }

            // Create the fields the layer does not have yet
            if (isTransaction) {
                dataSource.StartTransaction();
            }

            FeatureDefn layerDefinition = layer.GetLayerDefn();

            // "fid" is skipped because it is written through SetFID, and fields the layer already
            // has are not recreated; key types other than the four below create no field.
            for (AttributeKey key : featureSet.getAttributeKeys()) {
                String fieldName = key.getName();
                if (fieldName.equalsIgnoreCase("fid")) {continue;}
                if (layerDefinition.GetFieldIndex(fieldName) != -1) {continue;}

                if (key.getType().equals(String.class)){
                    FieldDefn field = new FieldDefn(key.getName(), ogr.OFTString);
                    layer.CreateField(field);
                    // Releases the native field definition once CreateField has used it.
                    field.delete();
                }
                if (key.getType().equals(Double.class)) {
                    FieldDefn field = new FieldDefn(key.getName(), ogr.OFTReal);
                    layer.CreateField(field);
                    field.delete();
                }
                if (key.getType().equals(Integer.class)) {
                    FieldDefn field = new FieldDefn(key.getName(), ogr.OFTInteger);
                    layer.CreateField(field);
                    field.delete();
                }
                if (key.getType().equals(Long.class)) {
                    FieldDefn field = new FieldDefn(key.getName(), ogr.OFTInteger64);
                    layer.CreateField(field);
                    field.delete();
                }
            }

            if (isTransaction) {
                dataSource.CommitTransaction();
            }

            SpatialReference spatialReference = layer.GetSpatialRef();
            String destWkt = spatialReference.ExportToWkt();
            spatialReference.delete();

            // featureSet.getName() is used as the source WKT, the same string getOrCreateLayer
            // uses for a new layer, so for a freshly created layer both sides describe the same
            // system.
            CoordinateTransformer transformer = CoordinateTransformer.builder()
                    .setSourceWkt(featureSet.getName())
                    .setDestinationWkt(destWkt).build();

            if (isTransaction) {
                dataSource.StartTransaction();
            }
            try {

            for (SpatialFeature feature2 : features) {
                Geometry geometry = feature2.getGeometry();
                Feature f = new Feature(layerDefinition);
                org.gdal.ogr.Geometry ogrGeom = GeometryUtil.toOgr(transformer.transform(geometry));
                f.SetGeometry(ogrGeom);

                // Attributes whose descriptor type is not one of the four handled types are not
                // written.
                for (FeatureAttribute attribute2 : feature2.getAttributes()) {
                    if (attribute2.getName().equalsIgnoreCase("fid")) {
                        f.SetFID((Long)attribute2.getRawValue());
                    } else if (attribute2.getFieldDescriptor().getType().equals(String.class)){
                        f.SetField(attribute2.getName(), (String)attribute2.getRawValue());
                    } else if (attribute2.getFieldDescriptor().getType().equals(Double.class)){
                        f.SetField(attribute2.getName(), (Double)attribute2.getRawValue());
                    } else if (attribute2.getFieldDescriptor().getType().equals(Integer.class)){
                        f.SetField(attribute2.getName(), (Integer)attribute2.getRawValue());
                    }
                    else if (attribute2.getFieldDescriptor().getType().equals(Long.class)){
                        f.SetField(attribute2.getName(), (Long)attribute2.getRawValue());
                    }
                }

                layer.CreateFeature(f);
                f.delete();

                ogrGeom.delete();

            }

            if (isTransaction) {
                dataSource.CommitTransaction();
            }
            } catch (RuntimeException e) {
                // Only feature creation is rolled back; the deletions and new fields were already
                // committed.
                if (isTransaction) {
                    dataSource.RollbackTransaction();
                }
                throw e;
            } finally {
                // The transformer is closed whether the features were written or the write failed.
                transformer.close();
            }

            layerDefinition.delete();

            dataSource.FlushCache();
        } finally {
            // This runs even when a step throws: the layer, data source and driver are freed in
            // that order.
            layer.delete();
            dataSource.delete();
            driver.delete();
        }
        } finally {
            this.lock.unlock();
        }

        Instant toc = Instant.now();
        Duration d = Duration.between(tic, toc);
        // Milliseconds are divided by 1000. to log seconds: 1534 ms is logged as 1.534s.
        log.info(() -> "File write took " + d.toMillis() / 1000. + "s" + String.format(": %s", this.path));
    }

    /**
     * The extension check is case-sensitive, so "out.SHP" is rejected.
     */
    private static Driver driverFor(String path) {
        if(path.endsWith(".sqlite")) {
            return ogr.GetDriverByName("SQLITE");
        } else if (path.endsWith(".shp")) {
            return ogr.GetDriverByName("ESRI Shapefile");
        } else {
            throw new IllegalArgumentException("The specified file write format is not currently supported.");
        }
    }

    /**
     * An existing file is opened for update; otherwise a new data source is created at the path.
     */
    private DataSource openSource(Driver driver, String path) {
        if (Files.exists(Paths.get(path))) {
            return driver.Open(path, gdalconstConstants.GA_Update);
        } else {
            return driver.CreateDataSource(path);
        }
    }

    private Layer getOrCreateLayer(DataSource dataSource, String layerName, FeatureSet featureSet) {
        // Without a layer name, the layer is named from StringUtil.getBaseName of the file name.
        Layer layer = dataSource.GetLayer(layerName != null ? layerName
                : StringUtil.getBaseName(Paths.get(this.path).getFileName().toString()));

        if (layer != null) {
            return layer;
        }

        String l = layerName;
        if (layerName == null) {
            l = StringUtil.getBaseName(Paths.get(this.path).getFileName().toString());
        }

        SpatialReference sr = new SpatialReference();
        // The set's name is read as WKT to give the new layer its spatial reference.
        sr.ImportFromWkt(featureSet.getName());

        layer = dataSource.CreateLayer(l, sr, featureSet.getGeometryType());

        sr.delete();
        return layer;
    }

    private void deleteMatchingFeatures(Layer layer, Set<Long> fids) {
        // Reads every feature in the layer and deletes those whose fid is in the set, releasing
        // each feature before reading the next.
        Feature feature = layer.GetNextFeature();

        while (feature != null) {
            long fid = feature.GetFID();

            if (fids.contains(fid)) {
                layer.DeleteFeature(fid);
            }

            feature.delete();
            feature = layer.GetNextFeature();
        }
    }

    /**
     * Delete the features from the current feature set with the given fids.
     */
    public void deleteFeatures(Set<Long> fids){

        Driver driver = driverFor(this.path);
        // Opens for update only, never creates; a missing target file has nothing to delete.
        DataSource dataSource = driver.Open(this.path, gdalconstConstants.GA_Update);
        // When the file cannot be opened, the layer stays null and the loop below is skipped, so
        // nothing is deleted.
        Layer layer = dataSource == null ? null : dataSource.GetLayer(this.layerName != null ? this.layerName
                : StringUtil.getBaseName(Paths.get(this.path).getFileName().toString()));

        try {
            Feature feature = layer == null ? null : layer.GetNextFeature();

            while (feature != null) {
                long fid = feature.GetFID();

                if (fids.contains(fid)) {
                    layer.DeleteFeature(fid);
                }

                feature.delete();
                feature = layer.GetNextFeature();
            }
        } finally {
            if (layer != null) {
                layer.delete();
            }
            if (dataSource != null) {
                dataSource.delete();
            }
            driver.delete();
        }
    }
}
