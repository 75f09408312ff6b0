/*
 * Holds the three input raster paths and the output path for FlowPathWriter; they are set through
 * chained setters and read directly by its constructor.
 */
package hms.basin.flow;

public class FlowPathWriterBuilder
{
    String streamBinaryPath;
    String flowDirectionPath;
    String elevationPath;
    String outputPath;

    public FlowPathWriterBuilder withStreamBinaryPath(final String streamBinaryPath)
    {
        this.streamBinaryPath = streamBinaryPath;
        return this;
    }

    public FlowPathWriterBuilder withFlowDirectionPath(final String flowDirectionPath)
    {
        this.flowDirectionPath = flowDirectionPath;
        return this;
    }

    public FlowPathWriterBuilder withElevationPath(final String elevationPath)
    {
        this.elevationPath = elevationPath;
        return this;
    }

    public FlowPathWriterBuilder withOutputPath(final String outputPath)
    {
        this.outputPath = outputPath;
        return this;
    }

    /**
     * Rejects a missing stream, flow-direction or elevation path with IllegalArgumentException.
     * The output path is not checked, so a writer can be built without one.
     */
    public FlowPathWriter build()
    {
        if (null == streamBinaryPath)
            throw new IllegalArgumentException("Path to stream binary raster must be provided");

        if (null == flowDirectionPath)
            throw new IllegalArgumentException("Path to flow direction raster must be provided");

        if (null == elevationPath)
            throw new IllegalArgumentException("Path to elevation raster must be provided");

        return new FlowPathWriter(this);
    }
}
