package hms.geo.transform;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.grid.GridGeometry;
import hms.model.BuiltElement;
import hms.model.SpatialElement;
import hms.model.basin.identifier.ReachKeys;
import mil.army.usace.hec.vortex.geo.WktFactory;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

/** Points move between a projected system and longitude and latitude, and back, without drift. */
class CoordinateTransformerTest {

    private static final String UTM_15N = WktFactory.fromEpsg(26915);

    /** The central meridian of the zone maps to its longitude, and the way back returns the point. */
    @Test
    void roundTripKeepsThePoint() {
        double[] lonLat;
        try (CoordinateTransformer toGeographic = CoordinateTransformer.builder().source(UTM_15N).toGeographic().build()) {
            lonLat = toGeographic.transform(500000, 4649776.22);
        }
        assertEquals(-93.0, lonLat[0], 1e-9);
        assertEquals(42.0, lonLat[1], 1e-3);

        Geometry line = new GeometryFactory().createLineString(new Coordinate[] {
            new Coordinate(lonLat[0], lonLat[1], 250), new Coordinate(-92.5, 42.5, 300) });
        try (CoordinateTransformer there = CoordinateTransformer.builder().from("EPSG:4326").to(UTM_15N).build();
                CoordinateTransformer back = CoordinateTransformer.builder().setSource(UTM_15N).setTarget("EPSG:4326").build()) {
            Geometry projected = there.transform(line);
            assertEquals(500000, projected.getCoordinates()[0].getX(), 1e-3);
            assertEquals(250, projected.getCoordinates()[0].getZ());
            Geometry returned = back.transform(projected);
            for (int i = 0; i < 2; i++) {
                assertEquals(line.getCoordinates()[i].getX(), returned.getCoordinates()[i].getX(), 1e-9);
                assertEquals(line.getCoordinates()[i].getY(), returned.getCoordinates()[i].getY(), 1e-9);
            }
        }
    }

    /**
     * A gridded subbasin's cell moved into a state grid's system, as a gridded curve number reads
     * it, still finds the grid cell it covers, where the lookup went round without end.
     */
    @Test
    void movedCellFindsItsGridCell() throws Exception {
        SpatialElement cell = BuiltElement.builder().setIdentifier(ReachKeys.forName("Cells")).setKey(UTM_15N)
            .setGeometry(new org.locationtech.jts.io.WKTReader().read("POLYGON ((1000 0, 2000 0, 2000 1000, 1000 1000, 1000 0))"))
            .setGridCell(true).build();
        GridGeometry grid = GridGeometry.builder().cellWidth(1000).cellHeight(1000).columns(2).rows(1)
            .originX(0).originY(0).spatialRef(UTM_15N).build();
        try (CoordinateTransformer transformer = CoordinateTransformer.builder().from(UTM_15N).to(UTM_15N).build()) {
            assertArrayEquals(new int[] {1}, transformer.transform(cell).getIndices(grid));
        }
    }
}
