package hms.geo.characteristics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.basin.terrain.CentroidStats;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

import tech.units.indriya.unit.Units;

/** The length and slope of the flow paths that the subbasin characteristics are made of. */
class FlowpathStatsTest {

    /** Longitude and latitude on the WGS 84 datum. */
    private static final String WGS84 = "GEOGCS[\"WGS 84\",DATUM[\"WGS_1984\",SPHEROID[\"WGS 84\",6378137,298.257223563]],"
            + "PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433]]";

    /**
     * A path in degrees, a hundredth of a degree east at 33 degrees north, is about 933 m long,
     * and its fall of 10 m over that gives a slope of about 0.0107.
     */
    @Test
    void pathInDegreesIsMeasuredInMetres() {
        Geometry path = new GeometryFactory().createLineString(new Coordinate[] {
                new Coordinate(-112.0, 33.0, 400.0), new Coordinate(-111.99, 33.0, 390.0)});
        FlowpathStats stats = FlowpathStats.builder().srs(WGS84).geometry(path).build();
        assertEquals(932.6, stats.getLength().valueIn(Units.METRE), 1.0);
        assertEquals(0.0107, stats.getSlope().getValue(), 1e-4);

        CentroidStats centroid = CentroidStats.builder().srs(WGS84).geometry(path).build();
        assertEquals(932.6, centroid.getCentroidalLength().valueIn(Units.METRE), 1.0);
    }
}
