/*
 * Stand-in (stubs/) for the gridded-data import and conversion library: writes ESRI ASCII grids
 * (.asc), with the spatial reference in a .prj file beside each.
 */
package mil.army.usace.hec.vortex.io;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import mil.army.usace.hec.vortex.VortexGrid;

/**
 * Writes each grid as an ASCII grid, northern row first. The format has square cells only; a grid
 * is written with its cell width.
 */
final class AscDataWriter extends DataWriter {

    AscDataWriter(String destination, List<VortexGrid> grids) {
        super(destination, grids);
    }

    @Override
    public void write() {
        for (int i = 0; i < grids.size(); i++) {
            VortexGrid grid = grids.get(i);
            Path file = Path.of(fileFor(i));
            double cellSize = Math.abs(grid.dx());
            // The lower left corner, whichever way the rows of the grid run.
            double bottom = grid.dy() < 0 ? grid.originY() + grid.ny() * grid.dy() : grid.originY();
            double noData = Double.isNaN(grid.noDataValue()) ? -9999 : grid.noDataValue();
            try {
                if (file.getParent() != null) {
                    Files.createDirectories(file.getParent());
                }
                try (BufferedWriter out = Files.newBufferedWriter(file)) {
                    out.write("ncols " + grid.nx() + "\n");
                    out.write("nrows " + grid.ny() + "\n");
                    out.write("xllcorner " + grid.originX() + "\n");
                    out.write("yllcorner " + bottom + "\n");
                    out.write("cellsize " + cellSize + "\n");
                    out.write("NODATA_value " + noData + "\n");
                    float[] data = grid.data();
                    for (int row = 0; row < grid.ny(); row++) {
                        int sourceRow = grid.dy() < 0 ? row : grid.ny() - 1 - row;
                        StringBuilder line = new StringBuilder();
                        for (int col = 0; col < grid.nx(); col++) {
                            float value = data[sourceRow * grid.nx() + col];
                            if (col > 0) {
                                line.append(' ');
                            }
                            line.append(Float.isNaN(value) ? Double.toString(noData) : Float.toString(value));
                        }
                        out.write(line.append('\n').toString());
                    }
                }
                if (grid.wkt() != null && !grid.wkt().isBlank()) {
                    Files.writeString(file.resolveSibling(AscDataReader.baseName(file) + ".prj"), grid.wkt());
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
