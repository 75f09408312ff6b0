package hms.hydrology.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.fileio.Attributable;
import hms.fileio.FeatureAttribute;
import hms.fileio.AttributeRecord;
import hms.fileio.DoubleAttribute;
import hms.fileio.SpatialFeature;
import hms.fileio.StringAttribute;
import hms.fileio.TabularReader;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;

/** Rows of a CSV table are typed by column and joined onto the features whose name they carry. */
class AttributeJoinerTest {

    @TempDir
    Path dir;

    /**
     * Columns become integers, longs, doubles or strings, empty numeric cells become -9999, a
     * quoted cell keeps its delimiter, and a source column whose name the feature already has is
     * kept under a new name with its type; a feature without a matching row is left out.
     */
    @Test
    void csvRowsJoinOntoFeaturesByName() throws Exception {
        Path csv = dir.resolve("soils.csv");
        Files.writeString(csv, "subbasin,area,note,count,big\n"
                + "Upper,12.5,\"a,b\",3,3000000000\n"
                + "Lower,,plain,,\n");
        List<AttributeRecord> records = TabularReader.builder().setPath(csv.toString()).build().readRecords();
        List<SpatialFeature> features = List.of(feature("Upper", 99.0), feature("Middle", 1.0), feature("Lower", 7.0));

        List<Attributable> joined = AttributeJoiner.builder().setTargets(features).setJoinAttribute("NAME")
                .setSources(records).setSourceJoinAttribute("subbasin").build().join();

        assertEquals(2, joined.size());
        SpatialFeature upper = (SpatialFeature) joined.get(0);
        assertEquals(List.of("name", "area", "note", "count", "big", "area_2"),
                upper.getAttributes().stream().map(FeatureAttribute::getName).toList());
        assertEquals(99.0, upper.getValue("area"));
        assertEquals(12.5, upper.getValue("area_2"));
        assertEquals("\"a,b\"", upper.getValue("note"));
        assertEquals(3, upper.getValue("count"));
        assertEquals(3000000000L, upper.getValue("big"));
        SpatialFeature lower = (SpatialFeature) joined.get(1);
        assertEquals("Lower", lower.getValue("name"));
        assertEquals(-9999.0, lower.getValue("area_2"));
        assertEquals(-9999, lower.getValue("count"));
        assertEquals(-9999L, lower.getValue("big"));
    }

    /** A blank last line adds no row, and the cells missing from a short row are read as empty. */
    @Test
    void aBlankLineAndAShortRowKeepTheOtherRows() throws Exception {
        Path csv = dir.resolve("soils.csv");
        Files.writeString(csv, "subbasin,depth,note\nUpper,2.5,clay\nLower\n\n");
        List<AttributeRecord> records = TabularReader.builder().setPath(csv.toString()).build().readRecords();

        List<Attributable> joined = AttributeJoiner.builder().setTargets(List.of(feature("Upper", 3.0), feature("Lower", 4.0)))
                .setJoinAttribute("NAME").setSources(records).setSourceJoinAttribute("subbasin").build().join();

        assertEquals(List.of(2.5, -9999.0), joined.stream().map(j -> ((SpatialFeature) j).getValue("depth")).toList());
        assertEquals("", ((SpatialFeature) joined.get(1)).getValue("note"));
    }

    /** A feature without the join attribute matches no row and is left out of the join. */
    @Test
    void aFeatureWithoutTheJoinAttributeIsLeftOut() throws Exception {
        Path csv = dir.resolve("soils.csv");
        Files.writeString(csv, "subbasin,depth\nUpper,2.5\n");
        List<AttributeRecord> records = TabularReader.builder().setPath(csv.toString()).build().readRecords();
        SpatialFeature unnamed = SpatialFeature.builder()
                .setGeometry(new GeometryFactory().createPoint(new Coordinate(0, 0)))
                .setAttributes(List.of(DoubleAttribute.of("area", 1.0))).build();

        List<Attributable> joined = AttributeJoiner.builder().setTargets(List.of(unnamed, feature("Upper", 3.0)))
                .setJoinAttribute("NAME").setSources(records).setSourceJoinAttribute("subbasin").build().join();

        assertEquals(List.of("Upper"), joined.stream().map(j -> ((SpatialFeature) j).getValue("name")).toList());
    }

    private static SpatialFeature feature(String name, double area) {
        return SpatialFeature.builder()
                .setGeometry(new GeometryFactory().createPoint(new Coordinate(0, 0)))
                .setAttributes(List.of(StringAttribute.of("name", name), DoubleAttribute.of("area", area)))
                .build();
    }
}
