/*
 * Turns a stream-cell raster and an eight-direction flow raster into 3D line strings by walking
 * downstream from stream cells. The constructor pads all three rasters by one cell and shifts the
 * origin to match. buildLines then scans every padded cell, follows nextCell from each cell still
 * marked pending, and emits a line when the walk steps into a cell that is no longer pending.
 * Because each visited cell's pending mark is cleared, a stream cell becomes a vertex of at most
 * one line.
 */
package hms.basin.flow;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

import hms.grid.RasterPadder;

public class FlowPathExtractor
{
    private final double cellWidth;

    private final double cellHeight;

    private final int columns;

    private final double originX;

    private final double originY;

    /**
     * Padded stream raster in which 1 marks a cell not yet placed on a line. buildLines overwrites
     * visited cells with 0, so a later call finds no walk left to make and returns an empty list.
     */
    private final byte[] pending;

    /**
     * Padded direction codes: 1 to 8 step east, northeast, north, northwest, west, southwest,
     * south and southeast, and any other value ends a walk.
     */
    private final byte[] flowDirections;

    private final double[] elevations;

    FlowPathExtractor(final FlowPathExtractorBuilder builder)
    {
        super();
        final var streamRaster = builder.streamBytes;
        final var flowRaster = builder.flowDirectionBytes;
        final var elevations = builder.elevations;
        final var grid = builder.grid;
        final int columns = grid.getColumns();
        final int rows = grid.getRows();
        cellWidth = grid.getCellWidth();
        cellHeight = grid.getCellHeight();
        final double originX = grid.getOriginX();
        final double originY = grid.getOriginY();
        // The rasters are padded by one cell on every side, which shifts the origin and widens each row.
        this.columns = columns + 2;
        // Example: an origin X of 100 with cells 10 wide becomes 90, so padded column 1 has its
        // centre at 90 + 10 + 5 = 105, the centre of unpadded column 0.
        this.originX = originX - cellWidth;
        this.originY = originY - cellHeight;
        // With one cell of padding, all eight neighbours of every unpadded cell lie inside the
        // padded arrays, so nextCell's index steps stay in range for those cells.
        pending = RasterPadder.pad(streamRaster, columns, rows, 1);
        this.flowDirections = RasterPadder.pad(flowRaster, columns, rows, 1);
        this.elevations = RasterPadder.pad(elevations, columns, rows, 1);
    }

    public static FlowPathExtractorBuilder builder()
    {
        return new FlowPathExtractorBuilder();
    }

    public List<Geometry> buildLines()
    {
        final var factory = new GeometryFactory();
        final var lines = new ArrayList<Geometry>();
        // Set when the first line is emitted and never reset, so only the first line of the whole
        // scan gets the half-cell outlet.
        boolean first = false;
        for (int index = 0; index < pending.length; index++)
        {
            final var coords = new ArrayList<Coordinate>();
            int current = index;
            int next = nextCell(current);
            while ((pending[current] == 1) && (next != -1))
            {
                final int col = current % columns;
                final double x = originX + (col * cellWidth) + (cellWidth / 2.0);
                final int row = current / columns;
                final double y = originY + (row * cellHeight) + (cellHeight / 2.0);
                final double z = elevations[current];
                final var c = new Coordinate(x, y, z);
                coords.add(c);
                // Clearing the mark before the look-ahead means a walk that flows back onto a cell
                // it already visited stops there and closes its line.
                pending[current] = 0;
                // A non-pending next cell is off the stream or already on an earlier line, so the
                // walk closes here with an outlet vertex. If the walk instead reaches a cell whose
                // code is outside 1 to 8, no line is added and the coordinates gathered for that
                // start are discarded.
                if (pending[next] == 0)
                {
                    // The first line ends half a cell downstream; later lines end at the next cell's centre.
                    if (!first)
                    {
                        // Example: flowing east with cells 10 wide from a centre at x = 105 puts
                        // this outlet at 110, on the shared edge, at the current cell's elevation.
                        // In the else branch it would be 115, with the next cell's elevation.
                        final double dx = x + (offsetX(current) / 2.0);
                        final double dy = y + (offsetY(current) / 2.0);
                        final double dz = elevations[current];
                        final var outlet = new Coordinate(dx, dy, dz);
                        coords.add(outlet);
                        first = true;
                        lines.add(factory.createLineString(coords.toArray(Coordinate[]::new)));
                    }
                    else
                    {
                        final double dx = x + offsetX(current);
                        final double dy = y + offsetY(current);
                        final double dz = elevations[next];
                        final var outlet = new Coordinate(dx, dy, dz);
                        coords.add(outlet);
                        lines.add(factory.createLineString(coords.toArray(Coordinate[]::new)));
                    }
                }
                current = next;
                next = nextCell(current);
            }
        }
        return lines;
    }

    private int nextCell(final int index)
    {
        // Returns the padded index of the neighbour the code points to. For example, with 12
        // padded columns, index 30 and code 2 give 30 - 12 + 1 = 19; codes outside 1 to 8 give -1.
        switch (flowDirections[index])
        {
        case 1: return index + 1; // East
        case 2: return index - columns + 1; // Northeast
        case 3: return index - columns; // North
        case 4: return index - columns - 1; // Northwest
        case 5: return index - 1; // West
        case 6: return index + columns - 1; // Southwest
        case 7: return index + columns; // South
        case 8: return index + columns + 1; // Southeast
        default: return -1;
        }
    }

    /**
     * Returns the X distance in map units of the move nextCell makes for the same code, and 0 for
     * other codes; buildLines adds it to place outlet vertices.
     */
    private double offsetX(final int index)
    {
        switch (flowDirections[index])
        {
        case 1: return cellWidth; // East
        case 2: return cellWidth; // Northeast
        case 3: return 0.0; // North
        case 4: return -cellWidth; // Northwest
        case 5: return -cellWidth; // West
        case 6: return -cellWidth; // Southwest
        case 7: return 0.0; // South
        case 8: return cellWidth; // Southeast
        default: return 0.0;
        }
    }

    /**
     * Y counterpart of offsetX: a north move subtracts one padded row, and buildLines computes Y
     * growing with the row, so northward codes give -cellHeight.
     */
    private double offsetY(final int index)
    {
        switch (flowDirections[index])
        {
        case 1: return 0.0; // East
        case 2: return -cellHeight; // Northeast
        case 3: return -cellHeight; // North
        case 4: return -cellHeight; // Northwest
        case 5: return 0.0; // West
        case 6: return cellHeight; // Southwest
        case 7: return cellHeight; // South
        case 8: return cellHeight; // Southeast
        default: return 0.0;
        }
    }
}
