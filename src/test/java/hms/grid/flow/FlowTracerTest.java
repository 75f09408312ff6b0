package hms.grid.flow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import hms.geo.grid.mask.BufferMasks;
import hms.grid.Coverage;
import hms.grid.GridGeometry;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.io.WKTReader;

/**
 * Flow tracing and splitting on a north-up 3 by 3 grid of 10 m cells whose flow gathers in the
 * middle column and leaves it southward:
 * <pre>
 *   SE  S  SW
 *   SE  S  SW
 *   E   S  W
 * </pre>
 */
class FlowTracerTest {

    private static final GridGeometry GRID = GridGeometry.builder()
            .originX(0).originY(30).cellWidth(10).cellHeight(-10).cols(3).rows(3).projection("").build();
    private static final byte[] DIRECTIONS = { 8, 7, 6, 8, 7, 6, 1, 7, 5 };

    private static FlowTracer tracer(byte[] mask) {
        return FlowTracer.builder()
                .coverage(GRID)
                .flowDirs(DIRECTIONS)
                .mask(Coverage.builder().setGrid(GRID).setData(mask).build())
                .build();
    }

    private static byte[] all(int value) {
        byte[] mask = new byte[9];
        Arrays.fill(mask, (byte) value);
        return mask;
    }

    /** Paths run from cell centre to cell centre and end half a cell past the last cell, on the grid's edge. */
    @Test
    void pathsEndOnTheEdgeTheyLeaveBy() {
        FlowTracer tracer = tracer(all(1));
        assertEquals(new Coordinate(15, 0), tracer.downstreamPoint(15, 25));
        assertEquals(25.0, tracer.flowLength(15, 25), 1e-9);
        assertEquals(new Coordinate(15, 0), tracer.outlet());
        assertEquals(4, tracer.downstreamLine(15, 25).getNumPoints());
        assertNull(tracer.downstreamPoint(45, 25));
    }

    /** The mask stops a path at its last cell inside, keeps upstream search inside and bounds the outlet. */
    @Test
    void maskBoundsTheTrace() {
        byte[] mask = all(1);
        mask[6] = mask[7] = mask[8] = 0;
        FlowTracer tracer = tracer(mask);
        assertEquals(new Coordinate(15, 10), tracer.downstreamPoint(15, 25));
        assertEquals(15.0, tracer.flowLength(15, 25), 1e-9);
        assertEquals(Set.of(0, 1, 2, 4), tracer.upstreamCells(15, 15));
        assertEquals(IntStream.range(0, 9).boxed().collect(Collectors.toSet()), tracer(all(1)).upstreamCells(15, 5));
        // Cells marked with a no-data value lie outside the mask as much as those marked 0.
        byte[] noData = all(1);
        noData[6] = noData[7] = noData[8] = Byte.MIN_VALUE;
        assertEquals(new Coordinate(10, 10), tracer(noData).outlet());
        assertEquals(new Coordinate(10, 10), tracer(mask).outlet());
    }

    /** A subbasin rasterized onto the grid splits at a cell into the area draining to it and the rest. */
    @Test
    void subbasinSplitsAtAPoint() throws Exception {
        byte[] mask = BufferMasks.builder()
                .geometry(new WKTReader().read("POLYGON ((0 0, 0 30, 30 30, 30 0, 0 0))"))
                .coverage(GRID)
                .build()
                .getMask();
        assertEquals(9, IntStream.range(0, 9).filter(i -> mask[i] == 1).count());
        Coverage[] parts = RasterSplitter.builder()
                .setCoverage(Coverage.builder().setGrid(GRID).setData(mask).build())
                .setFlowTracer(tracer(mask))
                .setSplitPoint(new double[] { 15, 15 })
                .build()
                .getCoverages();
        assertEquals(400.0, parts[0].getGeometry().getArea(), 1e-9);
        assertEquals(500.0, parts[1].getGeometry().getArea(), 1e-9);
        assertEquals(900.0, parts[0].getGeometry().union(parts[1].getGeometry()).getArea(), 1e-9);
    }
}
