/*
 * Stand-in (stubs/) for the gridded-data import and conversion library: facts about vector files,
 * read through the project's org.gdal replacement.
 */
package mil.army.usace.hec.vortex.geo;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.gdal.gdalconst.gdalconstConstants;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.FeatureDefn;
import org.gdal.ogr.FieldDefn;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;

/**
 * Reads what a vector file holds.
 */
public final class VectorUtils {

    private VectorUtils() {
    }

    /**
     * @param pathToFile a vector file, such as a shapefile
     * @return the names of the attribute fields of its first layer, in the file's order
     * @throws IOException when the file can't be opened as a vector file
     */
    public static List<String> getFields(Path pathToFile) throws IOException {
        DataSource dataSource = ogr.Open(pathToFile.toString(), gdalconstConstants.GA_ReadOnly);
        if (dataSource == null) {
            throw new IOException("Unable to open vector file " + pathToFile);
        }
        try {
            Layer layer = dataSource.GetLayer(0);
            if (layer == null) {
                throw new IOException("No layer in " + pathToFile);
            }
            FeatureDefn definition = layer.GetLayerDefn();
            List<String> fields = new ArrayList<>();
            for (int i = 0; i < definition.GetFieldCount(); i++) {
                FieldDefn field = definition.GetFieldDefn(i);
                fields.add(field.GetName());
                field.delete();
            }
            definition.delete();
            layer.delete();
            return fields;
        } finally {
            dataSource.delete();
        }
    }
}
