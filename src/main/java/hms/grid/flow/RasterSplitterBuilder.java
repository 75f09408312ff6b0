package hms.grid.flow;

import hms.grid.Coverage;

/**
 * Builds a {@link RasterSplitter}.
 */
public class RasterSplitterBuilder {

    Coverage coverage;
    FlowTracer tracer;
    double[] splitPoint;

    /** @param coverage the mask to split @return this builder */
    public RasterSplitterBuilder setCoverage(Coverage coverage) {
        this.coverage = coverage;
        return this;
    }

    /** @param tracer the flow directions of the mask's grid @return this builder */
    public RasterSplitterBuilder setFlowTracer(FlowTracer tracer) {
        this.tracer = tracer;
        return this;
    }

    /** @param splitPoint x and y of the point to split at @return this builder */
    public RasterSplitterBuilder setSplitPoint(double[] splitPoint) {
        this.splitPoint = splitPoint;
        return this;
    }

    /**
     * @return the splitter
     */
    public RasterSplitter build() {
        return new RasterSplitter(this);
    }
}
