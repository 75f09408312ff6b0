package hms.geo.delineation;

import hms.fileio.FeatureSet;
import hms.fileio.SpatialFeature;
import hms.fileio.StringAttribute;
import hms.fileio.VectorFileWriter;
import hms.geo.transform.CoordinateTransformer;
import hms.grid.Coverage;
import hms.grid.GridGeometry;
import hms.grid.FloatGrid;
import hms.grid.raster.GdalRasterWriter;
import hms.grid.raster.RasterFileReader;
import hms.model.basin.BasinFiles;
import hms.model.basin.BasinModel;
import hms.model.basin.network.TerrainNode;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.stream.IntStream;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

/**
 * Delineates a basin model from the elevation raster of its terrain files. The depressions of the
 * terrain are filled, each cell is given the D8 direction of its steepest descent, and the cells
 * draining through each cell are counted; cells draining at least one hundredth of the grid form
 * the streams. Each outlet node of the model, moved onto the nearest stream cell when it lies off
 * the streams, then closes a subbasin: the cells that drain to it before reaching another outlet.
 * The flow path from one outlet down to the next becomes a reach.
 * <p>
 * The flow direction, flow accumulation and stream rasters are written to the terrain files, and
 * the elements to three layers beside them: "subbasin2d" and "reach2d" with the fields "name" and
 * "downstream", and "outlet", the junctions at the outlets. A model without outlet nodes gets one
 * outlet, at the cell of most flow.
 */
public class Delineator {

    /**
     * D8 codes 1 to 8 as column and row steps: 1 next column, 3 previous row, 5 previous column,
     * 7 next row, and the diagonals between; for a north-up raster E, NE, N, NW, W, SW, S, SE, as
     * the flow tracer reads them.
     */
    private static final int[] DCOL = { 0, 1, 1, 0, -1, -1, -1, 0, 1 };
    private static final int[] DROW = { 0, 0, -1, -1, -1, 0, 1, 1, 1 };
    /** The rise given to each cell flooded from a neighbour, so that filled flats still drain. */
    private static final double EPSILON = 1e-6;
    /** How far, in cells, an outlet node off the stream is moved to find it. */
    private static final int SNAP_CELLS = 3;

    private static final GeometryFactory FACTORY = new GeometryFactory();

    private BasinModel model;

    /**
     * @param model the basin model to delineate
     */
    public void setModel(BasinModel model) {
        this.model = model;
    }

    /**
     * Delineates the model and writes the rasters and layers.
     *
     * @throws IllegalStateException when the elevation raster can't be read
     * @throws UncheckedIOException  when a raster or layer can't be written
     */
    public void run() {
        BasinFiles files = model.getFiles();
        FloatGrid dem;
        try (RasterFileReader reader = RasterFileReader.open(files.getElevationPath())) {
            dem = reader.getDoubleGrid();
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        GridGeometry grid = dem.getCoverage();
        // Outlets placed on the map of a model without a coordinate reference lie in the
        // terrain's, which the delineated elements then take too.
        if (model.getNodeSource().getSpatialReference().isEmpty()) {
            model.getNodeSource().setSpatialReference(grid.projection());
        }
        if (!model.getGeoReference().isDefined()) {
            model.getGeoReference().setCrs(model.getNodeSource().getSpatialReference());
        }
        int cols = grid.cols();
        int rows = grid.rows();
        boolean[] valid = new boolean[dem.getData().length];
        double[] filled = new double[valid.length];
        for (int i = 0; i < valid.length; i++) {
            float z = dem.getData()[i];
            valid[i] = Float.compare(z, dem.getNoDataValue()) != 0 && !Float.isNaN(z);
            filled[i] = z;
        }
        byte[] directions = new byte[valid.length];
        fill(filled, valid, directions, cols, rows);
        int[] accumulation = accumulate(filled, valid, directions, cols, rows);
        int threshold = Math.max(2, valid.length / 100);
        byte[] streams = new byte[valid.length];
        for (int i = 0; i < valid.length; i++) {
            streams[i] = (byte) (valid[i] && accumulation[i] >= threshold ? 1 : 0);
        }

        int[] outlets = outlets(grid, streams, accumulation);
        int[] labels = label(outlets, valid, directions, cols, rows);

        try {
            Files.createDirectories(Paths.get(files.getDirectory()));
            float noData = -9999f;
            writeRaster(files.getFlowDirectionPath(), grid, noData, valid, i -> directions[i]);
            writeRaster(files.getFlowAccumulationPath(), grid, noData, valid, i -> accumulation[i]);
            writeRaster(files.getStreamBinaryPath(), grid, noData, valid, i -> streams[i]);
            writeLayers(files.getDirectory(), grid, outlets, labels, directions);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Fills the depressions (priority flood): starting from the cells on the edge of the data,
     * cells are visited lowest first, and each cell reached from a neighbour is raised, where it
     * lies lower, to just above that neighbour and made to drain into it. Edge cells drain out of
     * the grid.
     */
    private static void fill(double[] z, boolean[] valid, byte[] directions, int cols, int rows) {
        boolean[] done = new boolean[z.length];
        PriorityQueue<Integer> queue = new PriorityQueue<>(Comparator.comparingDouble((Integer i) -> z[i]).thenComparingInt(i -> i));
        for (int i = 0; i < z.length; i++) {
            if (!valid[i]) {
                continue;
            }
            for (int d = 1; d <= 8; d++) {
                int n = neighbour(i, d, cols, rows);
                if (n < 0 || !valid[n]) {
                    directions[i] = (byte) d;
                    done[i] = true;
                    queue.add(i);
                    break;
                }
            }
        }
        while (!queue.isEmpty()) {
            int i = queue.poll();
            for (int d = 1; d <= 8; d++) {
                int n = neighbour(i, d, cols, rows);
                if (n >= 0 && valid[n] && !done[n]) {
                    done[n] = true;
                    z[n] = Math.max(z[n], z[i] + EPSILON);
                    // The opposite code points back at the cell it was reached from.
                    directions[n] = (byte) ((d + 3) % 8 + 1);
                    queue.add(n);
                }
            }
        }
        // Where the filled surface offers a steeper way down than the flooding path, take it.
        for (int i = 0; i < z.length; i++) {
            if (!valid[i]) {
                continue;
            }
            double steepest = 0;
            for (int d = 1; d <= 8; d++) {
                int n = neighbour(i, d, cols, rows);
                if (n >= 0 && valid[n]) {
                    double drop = (z[i] - z[n]) / (d % 2 == 0 ? Math.sqrt(2) : 1);
                    if (drop > steepest) {
                        steepest = drop;
                        directions[i] = (byte) d;
                    }
                }
            }
        }
    }

    /**
     * Counts the cells draining through each cell, itself included, visiting cells from the
     * highest filled elevation down so that every cell is counted before the one it drains to.
     */
    private static int[] accumulate(double[] z, boolean[] valid, byte[] directions, int cols, int rows) {
        int[] count = new int[z.length];
        Integer[] order = IntStream.range(0, z.length).filter(i -> valid[i]).boxed().toArray(Integer[]::new);
        Arrays.sort(order, Comparator.comparingDouble((Integer i) -> -z[i]));
        for (int i : order) {
            count[i]++;
            int next = neighbour(i, directions[i], cols, rows);
            if (next >= 0 && valid[next]) {
                count[next] += count[i];
            }
        }
        return count;
    }

    /**
     * @return the outlet cell of each outlet node: its own cell when that is a stream cell, else
     *     the nearest stream cell within a few cells (of two as near, the one of more flow); or
     *     the cell of most flow of all when the model has no outlet node
     */
    private int[] outlets(GridGeometry grid, byte[] streams, int[] accumulation) {
        List<TerrainNode> nodes = model.getNodeSource().getNodeEvents();
        if (nodes.isEmpty()) {
            int best = 0;
            for (int i = 0; i < accumulation.length; i++) {
                if (accumulation[i] > accumulation[best]) {
                    best = i;
                }
            }
            return new int[] { best };
        }
        int cols = grid.cols();
        int[] cells = new int[nodes.size()];
        try (CoordinateTransformer toGrid = CoordinateTransformer.builder()
                .source(model.getNodeSource().getSpatialReference())
                .target(grid.projection())
                .build()) {
            for (int k = 0; k < cells.length; k++) {
                Coordinate c = toGrid.transform(new Coordinate(nodes.get(k).getX(), nodes.get(k).getY()));
                int centre = grid.indexOf(c);
                if (centre < 0) {
                    throw new IllegalStateException("Outlet " + nodes.get(k).getName() + " lies outside the terrain");
                }
                int best = centre;
                int nearest = Integer.MAX_VALUE;
                int col0 = centre % cols;
                int row0 = centre / cols;
                for (int row = Math.max(0, row0 - SNAP_CELLS); row <= Math.min(grid.rows() - 1, row0 + SNAP_CELLS); row++) {
                    for (int col = Math.max(0, col0 - SNAP_CELLS); col <= Math.min(cols - 1, col0 + SNAP_CELLS); col++) {
                        int i = row * cols + col;
                        int distance = (row - row0) * (row - row0) + (col - col0) * (col - col0);
                        if (streams[i] == 1 && (distance < nearest
                                || distance == nearest && accumulation[i] > accumulation[best])) {
                            nearest = distance;
                            best = i;
                        }
                    }
                }
                cells[k] = best;
            }
        }
        return cells;
    }

    /**
     * Gives each cell the number of the outlet it drains to first, spreading upstream from all
     * outlets at once; an outlet further up keeps its own cells. Cells reaching no outlet get -1.
     */
    private static int[] label(int[] outlets, boolean[] valid, byte[] directions, int cols, int rows) {
        int[] labels = new int[valid.length];
        Arrays.fill(labels, -1);
        Deque<Integer> queue = new ArrayDeque<>();
        for (int k = 0; k < outlets.length; k++) {
            labels[outlets[k]] = k;
            queue.add(outlets[k]);
        }
        while (!queue.isEmpty()) {
            int i = queue.poll();
            for (int d = 1; d <= 8; d++) {
                int n = neighbour(i, d, cols, rows);
                // A neighbour drains here when its code is the opposite of the step to it.
                if (n >= 0 && valid[n] && labels[n] < 0 && directions[n] == (d + 3) % 8 + 1) {
                    labels[n] = labels[i];
                    queue.add(n);
                }
            }
        }
        return labels;
    }

    /**
     * Writes the subbasins, the reaches between outlets and the outlet junctions as shapefiles.
     */
    private void writeLayers(String folder, GridGeometry grid, int[] outlets, int[] labels, byte[] directions) {
        Set<String> used = new HashSet<>();
        String[] junctions = new String[outlets.length];
        List<TerrainNode> nodes = model.getNodeSource().getNodeEvents();
        for (int k = 0; k < outlets.length; k++) {
            junctions[k] = nodes.isEmpty() ? freeName("Outlet-", used) : nodes.get(k).getName();
            used.add(junctions[k]);
        }
        List<SpatialFeature> subbasins = new ArrayList<>();
        List<SpatialFeature> reaches = new ArrayList<>();
        List<SpatialFeature> points = new ArrayList<>();
        for (int k = 0; k < outlets.length; k++) {
            byte[] mask = new byte[labels.length];
            for (int i = 0; i < labels.length; i++) {
                mask[i] = (byte) (labels[i] == k ? 1 : 0);
            }
            Geometry area = Coverage.builder().setGrid(grid).setData(mask).build().getGeometry();
            subbasins.add(feature(area, freeName("Subbasin-", used), junctions[k]));

            // Follow the flow from the outlet down to the next outlet, if any lies downstream.
            List<Coordinate> path = new ArrayList<>();
            path.add(grid.cellCenter(outlets[k]));
            int i = neighbour(outlets[k], directions[outlets[k]], grid.cols(), grid.rows());
            int downstream = -1;
            while (i >= 0 && labels[i] >= 0 && path.size() <= labels.length) {
                path.add(grid.cellCenter(i));
                if (outlets[labels[i]] == i) {
                    downstream = labels[i];
                    break;
                }
                i = neighbour(i, directions[i], grid.cols(), grid.rows());
            }
            String next = "";
            if (downstream >= 0) {
                String reach = freeName("Reach-", used);
                reaches.add(feature(FACTORY.createLineString(path.toArray(Coordinate[]::new)), reach, junctions[downstream]));
                next = reach;
            }
            points.add(feature(FACTORY.createPoint(grid.cellCenter(outlets[k])), junctions[k], next));
        }
        write(Paths.get(folder, "subbasin2d.shp").toString(), subbasins, grid.projection());
        write(Paths.get(folder, "reach2d.shp").toString(), reaches, grid.projection());
        write(Paths.get(folder, "outlet.shp").toString(), points, grid.projection());
    }

    /** A name of the prefix and the lowest number that neither the model nor this run uses. */
    private String freeName(String prefix, Set<String> used) {
        int n = 1;
        while (used.contains(prefix + n) || model.getElement(prefix + n) != null) {
            n++;
        }
        used.add(prefix + n);
        return prefix + n;
    }

    private static SpatialFeature feature(Geometry geometry, String name, String downstream) {
        return SpatialFeature.builder()
                .setGeometry(geometry)
                .setAttributes(List.of(StringAttribute.of("name", name), StringAttribute.of("downstream", downstream)))
                .build();
    }

    private static void write(String path, List<SpatialFeature> features, String wkt) {
        if (!features.isEmpty()) {
            VectorFileWriter.builder().setPath(path).build().write(FeatureSet.of(features, wkt));
        }
    }

    /** The value of a cell to write, by its number. */
    private interface CellValue {
        float at(int index);
    }

    /** Writes a raster of the grid, with no data where the elevations have none. */
    private static void writeRaster(String path, GridGeometry grid, float noData, boolean[] valid, CellValue value)
            throws IOException {
        try (GdalRasterWriter writer = GdalRasterWriter.builder().path(path).coverage(grid).noDataValue(noData).build()) {
            for (int i = 0; i < valid.length; i++) {
                writer.setCell(i, valid[i] ? value.at(i) : noData);
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * @return the cell one D8 step from a cell, or -1 beyond the grid
     */
    private static int neighbour(int index, int direction, int cols, int rows) {
        if (direction < 1 || direction > 8) {
            return -1;
        }
        int col = index % cols + DCOL[direction];
        int row = index / cols + DROW[direction];
        return col < 0 || col >= cols || row < 0 || row >= rows ? -1 : row * cols + col;
    }
}
