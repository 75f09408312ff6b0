package hms.grid.flow;

import hms.grid.Coverage;
import hms.grid.GridGeometry;

/**
 * Builds a {@link FlowTracer} from the grid of its flow directions, the D8 codes themselves and
 * the mask that tracing keeps to. The constructor of the tracer reads the fields directly.
 */
public class FlowTracerGridBuilder {

    GridGeometry gridInfo;
    byte[] flowDirs;
    Coverage rasterComputer;

    /** @param grid the grid of the flow directions @return this builder */
    public FlowTracerGridBuilder coverage(GridGeometry grid) {
        this.gridInfo = grid;
        return this;
    }

    /** @param grid the grid, as {@link #coverage(GridGeometry)} @return this builder */
    public FlowTracerGridBuilder withGrid(GridGeometry grid) {
        return coverage(grid);
    }

    /** @param flowDirs one D8 code (1 to 8) per cell @return this builder */
    public FlowTracerGridBuilder flowDirs(byte[] flowDirs) {
        this.flowDirs = flowDirs;
        return this;
    }

    /** @param flowDirs the D8 codes, as {@link #flowDirs(byte[])} @return this builder */
    public FlowTracerGridBuilder withFlowDirections(byte[] flowDirs) {
        return flowDirs(flowDirs);
    }

    /** @param mask the cells ({@code 1}) that tracing keeps to @return this builder */
    public FlowTracerGridBuilder mask(Coverage mask) {
        this.rasterComputer = mask;
        return this;
    }

    /** @param mask the cells tracing keeps to, as {@link #mask(Coverage)} @return this builder */
    public FlowTracerGridBuilder withCoverage(Coverage mask) {
        return mask(mask);
    }

    /**
     * @return the tracer
     */
    public FlowTracer build() {
        return new FlowTracer(this);
    }
}
