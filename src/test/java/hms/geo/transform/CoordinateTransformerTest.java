package hms.geo.transform;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
}
