/*
 * Reads stream, flow-direction and elevation rasters from files, turns them into flow-path lines
 * with FlowPathExtractor, and writes those lines as a vector file in the stream raster's
 * coordinate reference system. Paths come from FlowPathWriterBuilder, and writeFlowPaths does the
 * whole job in one call.
 */
package hms.basin.flow;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import hms.Bootstrap;
import hms.grid.GridGeometry;
import hms.grid.raster.RasterFileReader;
import hms.fileio.FeatureSet;
import hms.fileio.VectorFileWriter;

public class FlowPathWriter
{
    /**
     * Runs Bootstrap.initialize once, when the class is first initialised, before its constructor
     * or builder method runs.
     */
    static
    {
        Bootstrap.initialize();
    }

    private static final Logger logger = Logger.getLogger(FlowPathWriter.class.getName());

    private final String streamBinaryPath;

    private final String flowDirectionPath;

    private final String elevationPath;

    private final String outputPath;

    FlowPathWriter(final FlowPathWriterBuilder builder)
    {
        super();
        this.streamBinaryPath = builder.streamBinaryPath;
        this.flowDirectionPath = builder.flowDirectionPath;
        this.elevationPath = builder.elevationPath;
        this.outputPath = builder.outputPath;
    }

    public static FlowPathWriterBuilder builder()
    {
        return new FlowPathWriterBuilder();
    }

    public void writeFlowPaths()
    {
        final byte[] streamBytes;
        final byte[] flowDirBytes;
        final double[] elevations;
        final GridGeometry grid;
        try (RasterFileReader streamReader = RasterFileReader.open(streamBinaryPath);
             RasterFileReader flowDirReader = RasterFileReader.open(flowDirectionPath);
             RasterFileReader elevationReader = RasterFileReader.open(elevationPath))
        {
            // The grid layout and CRS come from the stream raster alone, so the other two rasters
            // are read as if laid out on the same grid.
            grid = streamReader.getCoverage();
            streamBytes = streamReader.readAllBytes();
            flowDirBytes = flowDirReader.readAllBytes();
            elevations = elevationReader.readAllDoubles();
        }
        catch (IOException ex)
        {
            // An open or read failure is logged, and the method returns without extracting or
            // writing anything.
            logger.log(Level.SEVERE, ex, ex::getMessage);
            return;
        }

        final var crs = grid.getCrs();

        final var pathExtractor = FlowPathExtractor.builder().
                withStreamBytes(streamBytes).
                withFlowDirections(flowDirBytes).
                withElevations(elevations).
                withGrid(grid).
                build();
        final var lines = pathExtractor.buildLines();
        final var vectorWriter = VectorFileWriter.builder().
                setPath(outputPath).
                build();
        vectorWriter.write(FeatureSet.fromGeometries(lines, crs));
    }
}
