/*
 * Writes features with geometry plus string, integer and double attributes through
 * VectorFileWriter, then reads the same file back through FeatureSource and compares. The
 * shapefile test checks that geometry, attribute values, feature order and the coordinate system
 * text survive the round trip. It also checks that the reader adds a fid attribute numbered from 0
 * in read order. The database test writes twice through one writer to a single file with no layer
 * named, and expects both features back in write order.
 */
package hms.fileio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.WKTReader;

/** A shapefile written through the vector writer reads back the same through the feature source. */
class VectorFileWriterTest {

    /**
     * Coordinate system text passed with each feature set; the shapefile test compares it with
     * what the source reports after stripping line breaks and their indentation.
     */
    private static final String WKT = "PROJCS[\"NAD83 / UTM zone 15N\",GEOGCS[\"NAD83\","
            + "DATUM[\"North_American_Datum_1983\",SPHEROID[\"GRS 1980\",6378137,298.257222101]],"
            + "PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433]],"
            + "PROJECTION[\"Transverse_Mercator\"],PARAMETER[\"central_meridian\",-93],UNIT[\"metre\",1]]";

    @TempDir
    Path dir;

    /** Polygons with holes and several parts keep their shape, fields, order and coordinate system. */
    @Test
    void shapefileReadsBackTheSame() throws Exception {
        String path = dir.resolve("subbasins.shp").toString();
        WKTReader wkt = new WKTReader();
        // A polygon with one hole and a two-part multipolygon, so rings, holes and multiple parts
        // all pass through the file.
        List<Geometry> shapes = List.of(
                wkt.read("POLYGON ((0 0, 0 10, 10 10, 10 0, 0 0), (2 2, 4 2, 4 4, 2 4, 2 2))"),
                wkt.read("MULTIPOLYGON (((20 0, 20 5, 25 5, 20 0)), ((30 0, 30 5, 35 5, 30 0)))"));
        List<SpatialFeature> features = List.of(
                SpatialFeature.builder().setGeometry(shapes.get(0)).setAttributes(List.of(
                        StringAttribute.of("name", "Upper"), IntAttribute.of("count", 3),
                        DoubleAttribute.of("area", 96.25))).build(),
                SpatialFeature.builder().setGeometry(shapes.get(1)).setAttributes(List.of(
                        StringAttribute.of("name", "Lower"), IntAttribute.of("count", 7),
                        DoubleAttribute.of("area", 25.125))).build());

        VectorFileWriter.builder().setPath(path).build().write(FeatureSet.of(features, WKT));

        try (FeatureSource source = FeatureSource.builder().setPath(path).build()) {
            List<SpatialFeature> read = source.readFeatures();
            assertEquals(2, read.size());
            for (int i = 0; i < read.size(); i++) {
                SpatialFeature feature = read.get(i);
                // norm() puts both geometries in normal form, so ring start points or orientation
                // changed by the shapefile format don't fail the comparison.
                assertEquals(shapes.get(i).norm(), feature.getGeometry().norm());
                // fid comes back as a long equal to the feature's index: 0 for Upper and 1 for
                // Lower.
                assertEquals((long) i, feature.getValue("fid"));
                assertEquals(features.get(i).getValue("name"), feature.getValue("name"));
                assertEquals(features.get(i).getValue("count"), feature.getValue("count"));
                assertEquals(features.get(i).getValue("area"), feature.getValue("area"));
            }
            // replaceAll removes each newline together with the whitespace after it, so formatted
            // WKT from the source matches the single-line constant.
            assertEquals(WKT, source.getSpatialReferenceWkt().replaceAll("\n\\s*", ""));
        }
    }
    /** A second write to a database file named by no layer adds to the layer the first one made. */
    @Test
    void databaseWithoutLayerNameTakesASecondWrite() throws Exception {
        String path = dir.resolve("outlets.sqlite").toString();
        WKTReader wkt = new WKTReader();
        // One writer serves both writes, and the second write adds Lower after Upper instead of
        // replacing the first feature.
        VectorFileWriter writer = VectorFileWriter.builder().setPath(path).build();
        for (String name : List.of("Upper", "Lower")) {
            writer.write(FeatureSet.of(List.of(SpatialFeature.builder().setGeometry(wkt.read("POINT (1 2)"))
                    .setAttributes(List.of(StringAttribute.of("name", name))).build()), WKT));
        }
        try (FeatureSource source = FeatureSource.builder().setPath(path).build()) {
            assertEquals(List.of("Upper", "Lower"), source.readFeatures().stream().map(f -> f.getValue("name")).toList());
        }
    }
}
