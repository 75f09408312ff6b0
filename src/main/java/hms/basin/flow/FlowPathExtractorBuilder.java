/*
 * Collects FlowPathExtractor's inputs through chained setters and checks them in build; the
 * extractor's constructor reads the package-private fields directly.
 */
package hms.basin.flow;

import hms.grid.GridGeometry;

public class FlowPathExtractorBuilder
{
    byte[] streamBytes;

    byte[] flowDirectionBytes;

    double[] elevations;

    GridGeometry grid;

    public FlowPathExtractorBuilder withStreamBytes(final byte[] streamBytes)
    {
        this.streamBytes = streamBytes;
        return this;
    }

    public FlowPathExtractorBuilder withFlowDirections(final byte[] flowDirectionBytes)
    {
        this.flowDirectionBytes = flowDirectionBytes;
        return this;
    }

    public FlowPathExtractorBuilder withElevations(final double[] elevations)
    {
        this.elevations = elevations;
        return this;
    }

    public FlowPathExtractorBuilder withGrid(final GridGeometry grid)
    {
        this.grid = grid;
        return this;
    }

    /**
     * Throws IllegalArgumentException when the stream raster, flow directions or grid is missing.
     * Elevations are not checked here, and the arrays are padded as rows of grid.getColumns()
     * values, one per cell.
     */
    public FlowPathExtractor build()
    {
        if (null == streamBytes)
            throw new IllegalArgumentException("Stream binary raster must be provided");

        if (null == flowDirectionBytes)
            throw new IllegalArgumentException("Flow direction raster must be provided");

        if (null == grid)
            throw new IllegalArgumentException("Grid definition must be provided");

        return new FlowPathExtractor(this);
    }
}
