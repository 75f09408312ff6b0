/*
 * Stand-in (stubs/) for the gridded-data import and conversion library: reads an ESRI ASCII grid
 * (.asc) and the spatial reference of its .prj file.
 */
package mil.army.usace.hec.vortex.io;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import mil.army.usace.hec.vortex.VortexGrid;

/**
 * Reads the one grid of an ASCII grid file: a header of keyword and value lines (ncols, nrows,
 * xllcorner or xllcenter, yllcorner or yllcenter, cellsize, NODATA_value) and then the values,
 * northern row first. The grid has no time.
 */
final class AscDataReader extends DataReader {

    private static final String[] KEYWORDS = {
        "ncols", "nrows", "xllcorner", "xllcenter", "yllcorner", "yllcenter", "cellsize", "nodata_value"
    };

    AscDataReader(String path) {
        super(path, null);
    }

    @Override
    int getDtoCount() {
        return 1;
    }

    @Override
    ZonedDateTime[] getTimes(int index) {
        return new ZonedDateTime[2];
    }

    @Override
    VortexGrid getDto(int index) throws DataReadException {
        Path file = Path.of(path);
        try (Scanner scanner = new Scanner(Files.newBufferedReader(file))) {
            scanner.useLocale(Locale.ROOT);
            Map<String, Double> header = new HashMap<>();
            while (scanner.hasNext() && isKeyword(scanner)) {
                String key = scanner.next().toLowerCase(Locale.ROOT);
                header.put(key, Double.parseDouble(scanner.next()));
            }
            int nx = header.get("ncols").intValue();
            int ny = header.get("nrows").intValue();
            double cellSize = header.get("cellsize");
            // A centre position is half a cell in from the corner.
            double xll = header.containsKey("xllcorner") ? header.get("xllcorner") : header.get("xllcenter") - cellSize / 2;
            double yll = header.containsKey("yllcorner") ? header.get("yllcorner") : header.get("yllcenter") - cellSize / 2;
            double noData = header.getOrDefault("nodata_value", -9999.0);
            float[] data = new float[nx * ny];
            for (int i = 0; i < data.length; i++) {
                data[i] = Float.parseFloat(scanner.next());
            }
            String name = baseName(file);
            return VortexGrid.builder()
                    .nx(nx).ny(ny).dx(cellSize).dy(-cellSize)
                    .originX(xll).originY(yll + ny * cellSize)
                    .wkt(readPrj(file))
                    .data(data).noDataValue(noData)
                    .units("")
                    .fileName(path).shortName(name).fullName(name).description(name)
                    .build();
        } catch (IOException | RuntimeException e) {
            throw new DataReadException("Unable to read ASCII grid " + path, e);
        }
    }

    private static boolean isKeyword(Scanner scanner) {
        for (String keyword : KEYWORDS) {
            if (scanner.hasNext("(?i)" + keyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the text of the .prj file beside the grid, or an empty text when there is none
     */
    static String readPrj(Path file) throws IOException {
        Path prj = file.resolveSibling(baseName(file) + ".prj");
        return Files.isRegularFile(prj) ? Files.readString(prj).trim() : "";
    }

    static String baseName(Path file) {
        String name = file.getFileName().toString();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }
}
