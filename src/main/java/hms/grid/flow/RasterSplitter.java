package hms.grid.flow;

import java.util.Set;

import hms.grid.Coverage;
import hms.grid.GridGeometry;

/**
 * Splits a mask in two at a point: the cells of the mask that drain to the point, and the rest.
 * The mask must lie on the grid of the flow tracer.
 */
public class RasterSplitter {

    private final Coverage coverage;
    private final FlowTracer tracer;
    private final double[] splitPoint;

    RasterSplitter(RasterSplitterBuilder builder) {
        this.coverage = builder.coverage;
        this.tracer = builder.tracer;
        this.splitPoint = builder.splitPoint;
    }

    /**
     * @return a builder for a new splitter
     */
    public static RasterSplitterBuilder builder() {
        return new RasterSplitterBuilder();
    }

    /**
     * @return two masks on the grid of the input: index 0 holds the cells upstream of the split
     *     point (the point's own cell included), index 1 the other cells of the input
     */
    public Coverage[] getCoverages() {
        GridGeometry grid = coverage.grid();
        byte[] mask = coverage.values();
        Set<Integer> upstreamCells = tracer.upstreamCells(splitPoint[0], splitPoint[1]);
        byte[] upstream = new byte[mask.length];
        byte[] downstream = new byte[mask.length];
        for (int i = 0; i < mask.length; i++) {
            if (mask[i] == 1) {
                if (upstreamCells.contains(i)) {
                    upstream[i] = 1;
                } else {
                    downstream[i] = 1;
                }
            }
        }
        return new Coverage[] {
            Coverage.builder().setGrid(grid).setData(upstream).build(),
            Coverage.builder().setGrid(grid).setData(downstream).build()
        };
    }
}
