/*
 * Stand-in (stubs/) for the gridded-data import and conversion library: clips grids to an
 * envelope and resamples them onto another system and cell size.
 */
package mil.army.usace.hec.vortex.geo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mil.army.usace.hec.vortex.VortexGrid;

/**
 * Clips, reprojects and resamples grids. The settings are read from a map of text values:
 * <ul>
 * <li>"minX", "maxX", "minY", "maxY" and "envWkt": the envelope to keep, in the system that
 * "envWkt" names (the grid's own when absent); no envelope keeps the whole grid;</li>
 * <li>"targetWkt": the system of the result (the grid's own when absent);</li>
 * <li>"targetCellSize": the cell size of the result, in the target system's unit (the grid's own
 * when absent);</li>
 * <li>"resamplingMethod": "Nearest", "Bilinear" or "Average" ("Nearest" when absent).</li>
 * </ul>
 * The result's cells line up on whole multiples of the cell size, as gridded DSS records need,
 * and cover the envelope; its origin is the top left corner.
 */
public class GeographicProcessor {

    private final Map<String, String> settings;

    /**
     * @param settings the settings described for the class
     */
    public GeographicProcessor(Map<String, String> settings) {
        this.settings = new HashMap<>(settings);
    }

    /**
     * @param grids the grids to process
     * @return the processed grids, in the same order
     * @throws IllegalArgumentException when a system can't be read or the envelope misses a grid
     */
    public List<VortexGrid> process(List<VortexGrid> grids) {
        // Grids of one file share their geometry, so the cell mapping is worked out once for each.
        Map<String, Mapping> mappings = new HashMap<>();
        List<VortexGrid> processed = new ArrayList<>(grids.size());
        for (VortexGrid grid : grids) {
            String key = grid.wkt() + "|" + grid.originX() + "|" + grid.originY() + "|" + grid.dx() + "|"
                    + grid.dy() + "|" + grid.nx() + "|" + grid.ny();
            Mapping mapping = mappings.computeIfAbsent(key, k -> mapping(grid));
            processed.add(mapping.apply(grid));
        }
        return processed;
    }

    private Mapping mapping(VortexGrid grid) {
        Crs source = Crs.parse(grid.wkt());
        String targetWkt = settings.getOrDefault("targetWkt", "");
        Crs target = targetWkt.isBlank() ? source : Crs.parse(targetWkt);
        double cellSize = settings.containsKey("targetCellSize")
                ? Double.parseDouble(settings.get("targetCellSize"))
                : Math.abs(grid.dx());

        double[] bounds = targetBounds(grid, source, target);
        double minX = Math.floor(bounds[0] / cellSize) * cellSize;
        double minY = Math.floor(bounds[1] / cellSize) * cellSize;
        double maxX = Math.ceil(bounds[2] / cellSize) * cellSize;
        double maxY = Math.ceil(bounds[3] / cellSize) * cellSize;
        int nx = (int) Math.round((maxX - minX) / cellSize);
        int ny = (int) Math.round((maxY - minY) / cellSize);
        if (nx <= 0 || ny <= 0) {
            throw new IllegalArgumentException("The envelope does not overlap the grid " + grid.fileName());
        }

        String method = settings.getOrDefault("resamplingMethod", "Nearest").toLowerCase(Locale.ROOT);
        // Average samples each target cell on a 3 by 3 pattern; the others at its centre.
        int samples = method.startsWith("average") ? 3 : 1;
        boolean bilinear = method.startsWith("bilinear");
        int perCell = samples * samples;
        double[] columns = new double[nx * ny * perCell];
        double[] rows = new double[nx * ny * perCell];
        for (int r = 0; r < ny; r++) {
            for (int c = 0; c < nx; c++) {
                for (int s = 0; s < perCell; s++) {
                    double x = minX + (c + (s % samples + 0.5) / samples) * cellSize;
                    double y = maxY - (r + (s / samples + 0.5) / samples) * cellSize;
                    double[] xy = target.transform(x, y, source);
                    double sx = xy[0];
                    if (source.isGeographic()) {
                        // Longitudes may run 0 to 360 in the source; bring the point into its range.
                        while (sx < grid.originX()) {
                            sx += 360;
                        }
                        while (sx >= grid.originX() + 360) {
                            sx -= 360;
                        }
                    }
                    int i = (r * nx + c) * perCell + s;
                    // Fractional cell positions, 0 at the centre of the first cell.
                    columns[i] = (sx - grid.originX()) / grid.dx() - 0.5;
                    rows[i] = (xy[1] - grid.originY()) / grid.dy() - 0.5;
                }
            }
        }
        return new Mapping(target.wkt, minX, maxY, cellSize, nx, ny, perCell, bilinear, columns, rows);
    }

    /**
     * The envelope in the target system: the settings' envelope, or the whole grid, carried over
     * point by point along its edges so that curved edges are covered.
     */
    private double[] targetBounds(VortexGrid grid, Crs source, Crs target) {
        Crs envelopeSystem;
        double minX;
        double minY;
        double maxX;
        double maxY;
        if (settings.containsKey("minX") && settings.containsKey("maxX")
                && settings.containsKey("minY") && settings.containsKey("maxY")) {
            String envWkt = settings.getOrDefault("envWkt", "");
            envelopeSystem = envWkt.isBlank() ? source : Crs.parse(envWkt);
            minX = Double.parseDouble(settings.get("minX"));
            maxX = Double.parseDouble(settings.get("maxX"));
            minY = Double.parseDouble(settings.get("minY"));
            maxY = Double.parseDouble(settings.get("maxY"));
        } else {
            envelopeSystem = source;
            double x1 = grid.originX();
            double x2 = grid.originX() + grid.nx() * grid.dx();
            double y1 = grid.originY();
            double y2 = grid.originY() + grid.ny() * grid.dy();
            minX = Math.min(x1, x2);
            maxX = Math.max(x1, x2);
            minY = Math.min(y1, y2);
            maxY = Math.max(y1, y2);
        }
        double[] bounds = { Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
        int steps = 20;
        for (int i = 0; i <= steps; i++) {
            double fx = minX + (maxX - minX) * i / steps;
            double fy = minY + (maxY - minY) * i / steps;
            include(bounds, envelopeSystem.transform(fx, minY, target));
            include(bounds, envelopeSystem.transform(fx, maxY, target));
            include(bounds, envelopeSystem.transform(minX, fy, target));
            include(bounds, envelopeSystem.transform(maxX, fy, target));
        }
        return bounds;
    }

    private static void include(double[] bounds, double[] xy) {
        bounds[0] = Math.min(bounds[0], xy[0]);
        bounds[1] = Math.min(bounds[1], xy[1]);
        bounds[2] = Math.max(bounds[2], xy[0]);
        bounds[3] = Math.max(bounds[3], xy[1]);
    }

    /** Where each cell of the result takes its value from in the source grid. */
    private record Mapping(String wkt, double originX, double originY, double cellSize, int nx, int ny,
                           int perCell, boolean bilinear, double[] columns, double[] rows) {

        VortexGrid apply(VortexGrid grid) {
            float[] source = grid.data();
            double noData = grid.noDataValue();
            float[] data = new float[nx * ny];
            for (int cell = 0; cell < data.length; cell++) {
                double sum = 0;
                int count = 0;
                for (int s = 0; s < perCell; s++) {
                    int i = cell * perCell + s;
                    double value = bilinear
                            ? bilinear(grid, source, noData, columns[i], rows[i])
                            : nearest(grid, source, noData, columns[i], rows[i]);
                    if (!Double.isNaN(value)) {
                        sum += value;
                        count++;
                    }
                }
                data[cell] = count == 0 ? (float) noData : (float) (sum / count);
            }
            return VortexGrid.toBuilder(grid)
                    .wkt(wkt)
                    .originX(originX)
                    .originY(originY)
                    .dx(cellSize)
                    .dy(-cellSize)
                    .nx(nx)
                    .ny(ny)
                    .data(data)
                    .build();
        }

        /** The value of the cell holding the point, or NaN outside the grid or without data. */
        private static double nearest(VortexGrid grid, float[] source, double noData, double column, double row) {
            return value(grid, source, noData, (int) Math.round(column), (int) Math.round(row));
        }

        /**
         * Weighs the four cells around the point by nearness; cells outside the grid or without
         * data drop out and the others share their weight.
         */
        private static double bilinear(VortexGrid grid, float[] source, double noData, double column, double row) {
            int c0 = (int) Math.floor(column);
            int r0 = (int) Math.floor(row);
            double fc = column - c0;
            double fr = row - r0;
            double sum = 0;
            double weights = 0;
            for (int dr = 0; dr <= 1; dr++) {
                for (int dc = 0; dc <= 1; dc++) {
                    double value = value(grid, source, noData, c0 + dc, r0 + dr);
                    double weight = (dc == 0 ? 1 - fc : fc) * (dr == 0 ? 1 - fr : fr);
                    if (!Double.isNaN(value) && weight > 0) {
                        sum += value * weight;
                        weights += weight;
                    }
                }
            }
            return weights == 0 ? Double.NaN : sum / weights;
        }

        private static double value(VortexGrid grid, float[] source, double noData, int column, int row) {
            if (column < 0 || row < 0 || column >= grid.nx() || row >= grid.ny()) {
                return Double.NaN;
            }
            float value = source[row * grid.nx() + column];
            return Float.isNaN(value) || value == (float) noData ? Double.NaN : value;
        }
    }
}
