/*
 * Produces a reconditioned copy of a terrain raster. run opens the source grid and copies every
 * cell into a new writer with the same coverage and no-data value. It then raises terrain around
 * each tile's geometries, in list order, with a TerrainAdjuster. A shared mask keeps later tiles
 * out of cells inside earlier tiles' outermost buffers. Feature geometries are simplified, split
 * into rings and reprojected on a thread pool, and each tile's progress is scaled into its share
 * of 0 to 100.
 */
package hms.shading;

import hms.Bootstrap;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.geo.GeometryUtil;
import hms.grid.GridGeometry;
import hms.geo.grid.mask.BufferMasks;
import hms.grid.raster.GdalRasterWriter;
import hms.grid.raster.GridFileReader;
import hms.fileio.FeatureSource;
import hms.geo.transform.CoordinateTransformer;
import hms.util.StringUtil;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.simplify.TopologyPreservingSimplifier;

/**
 * Adjusts terrain elevations around the geometries of each tile.
 */
public class TerrainReconditioner {
  private static final Logger logger;

  static {
    Bootstrap.initialize();
    logger = Logger.getLogger(TerrainReconditioner.class.getName());
  }

  private final String path;
  private final String projection;

  private final List<ReconditioningTile> tiles;
  private final PropertyChangeSupport changes;

  TerrainReconditioner(TerrainReconditionerBuilder builder) {
    this.path = builder.path;
    this.projection = builder.projection;
    this.tiles = builder.tiles;
    this.changes = new PropertyChangeSupport(this);
  }

  public static TerrainReconditionerBuilder builder() {
    return new TerrainReconditionerBuilder();
  }

  /**
   * An IOException from opening, writing or loading geometries reaches the caller and skips the
   * final progress event; any other failure is only logged, and 100 is still reported.
   */
  public void run() throws IOException {
    logFileSize();
    logSystemInfo();

    Instant startTime = Instant.now();
    try (GridFileReader r = GridFileReader.open(path)) {
      GridGeometry cov = r.getCoverage();
      try (GdalRasterWriter w = createWriter(cov, r.getNoDataValue())) {
        // Copying must come first, because the adjusters add increments to the values already in
        // the writer.
        copyCells(r, w, cov);
        adjustTiles(w, cov);
      }
    } catch (IOException e) {
      throw e;
    } catch (Exception e) {
      logger.log(Level.SEVERE, e, e::getMessage);
    }
    changes.firePropertyChange("progress", null, 100.0D);
    Instant endTime = Instant.now();
    logDuration(startTime, endTime);
  }

  private void logFileSize() {
    try {
      long size = Files.size(Paths.get(path));
      logger.info(() -> String.format("Terrain file size: %s", StringUtil.formatBytes(size)));
    } catch (IOException e) {
      logger.log(Level.WARNING, "Could not read terrain file size", e);
    }
  }

  private void logSystemInfo() {
    logger.info(
        () -> String.format("Available processors: %d, Max memory: %s",
            Runtime.getRuntime().availableProcessors(),
            StringUtil.formatBytes(Runtime.getRuntime().maxMemory())));
  }

  private GdalRasterWriter createWriter(GridGeometry cov, double noData)
      throws IOException {
    return GdalRasterWriter
        .builder()
        .path(projection)
        .coverage(cov)
        .noDataValue(noData)
        .build();
  }

  private void copyCells(GridFileReader r, GdalRasterWriter w, GridGeometry cov)
      throws IOException {
    long l = (long) cov.getColumns() * cov.getRows();
    for (int i = 0; i < l; i++) {
      w.setCell(i, r.getCell(i));
    }
  }

  private void adjustTiles(GdalRasterWriter w, GridGeometry cov) throws Exception {
    // Starts with every entry at 1, so the first tile may change any cell.
    byte[] mask = new byte[cov.getColumns() * cov.getRows()];
    Arrays.fill(mask, (byte) 1);
    // Share of the overall progress for each tile.
    double tileProgress = 1.0D / tiles.size();
    int i = 0;
    // Uses one thread fewer than the available processors and never fewer than one: 8 processors
    // give 7 threads, and 1 processor gives 1.
    ExecutorService es = Executors.newFixedThreadPool(
        Math.max(1, Math.max(1, Runtime.getRuntime().availableProcessors()) - 1));
    try {
      for (ReconditioningTile tile : tiles) {
        Geometry g = loadGeometry(tile.getPath(), cov.getProjection(), es);
        TerrainAdjuster adjuster = TerrainAdjuster
            .builder()
            .target(w)
            .mask(mask)
            .geometry(g)
            .iterations(tile.getIterations())
            .totalIncrement(tile.getTotalIncrement())
            .finalIncrement(tile.getFinalIncrement())
            .build();
        // Percentage already covered by earlier tiles; for example, tile index 1 of 4 starts at
        // 25.
        final double base = (i * tileProgress) * 100.0D;
        adjuster.addPropertyChangeListener(e -> {
          // Maps the adjuster's 0 to 100 into this tile's slice, so 50 percent of tile index 1 of
          // 4 becomes 50 × 0.25 + 25 = 37.5.
          double progress = (Double) e.getNewValue() * tileProgress + base;
          changes.firePropertyChange("progress", null, progress);
        });
        adjuster.adjust();
        i++;
        // Skipped after the last tile, since no adjuster reads the mask afterwards. Otherwise the
        // inverted footprint of this tile's largest buffer is merged into the mask that the next
        // adjusters check.
        if (i < tiles.size()) {
          // Update the mask with the area covered by this tile.
          byte[] fillMask = BufferMasks.invert(adjuster.bufferMask());
          mask = BufferMasks.combine(mask, fillMask);
        }
      }
    } finally {
      // Runs in finally so the pool is shut down even when loading or adjusting throws.
      shutdownService(es);
    }
  }

  private Geometry loadGeometry(String path, String projection, ExecutorService es)
      throws IOException {
    // A concurrent queue because pool threads add rings at the same time; the order follows task
    // completion, not feature order.
    ConcurrentLinkedQueue<Geometry> geometries = new ConcurrentLinkedQueue<>();
    try (FeatureSource s = FeatureSource.builder().path(path).build()) {
      String gridProjection = s.getSpatialReferenceWkt();
      ThreadLocal<CoordinateTransformer> transforms = ThreadLocal.withInitial(
          () -> CoordinateTransformer.builder().source(gridProjection).target(projection).build());
      int featureCount = s.countFeatures();
      List<Future<?>> futures = new ArrayList<>(featureCount);
      for (int i = 0; i < featureCount; i++) {
        Geometry g = s.getGeometry(i);
        if (g == null) {
          continue;
        }
        futures.add(es.submit(() -> {
          try {
            // Simplifies with a 1e-5 tolerance in the source's coordinate units while keeping
            // topology, then reprojects each ring on its own; rings that transform to null are
            // dropped.
            Geometry simplified = TopologyPreservingSimplifier.simplify(g, 1e-5);
            List<Geometry> rings = GeometryUtil.getRings(simplified);
            CoordinateTransformer ct = transforms.get();
            for (Geometry r : rings) {
              r = ct.transformGeometry(r);
              if (r != null) {
                geometries.add(r);
              }
            }
          } catch (Exception ex) {
            // A failing feature is logged and left out, while the other features still contribute.
            logger.log(Level.SEVERE, "Error processing feature", ex);
          }
        }));
      }
      // Waits for every task so the queue is complete before the geometry is built. An interrupt
      // restores the thread's flag and the loop moves on.
      for (Future<?> f : futures) {
        try {
          f.get();
        } catch (InterruptedException ex) {
          Thread.currentThread().interrupt();
          logger.log(Level.WARNING, "Interrupted while waiting for geometry tasks", ex);
        } catch (ExecutionException ex) {
          logger.log(Level.SEVERE, "Geometry processing task failed", ex.getCause());
        }
      }
      transforms.remove();
    } catch (Exception e) {
      // Any failure while reading the feature source is rethrown as an IOException that carries a
      // formatted error message naming the path.
      Object[] args = {path};
      String message = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 100170, args);
      throw new IOException(message, e);
    }
    // Combines all collected rings into one geometry; if none were collected, the factory yields
    // an empty geometry.
    return new GeometryFactory().buildGeometry(geometries);
  }

  private void shutdownService(ExecutorService es) {
    es.shutdown();
    try {
      // Gives running tasks up to 60 seconds to finish, then interrupts them.
      if (!es.awaitTermination(60, TimeUnit.SECONDS)) {
        es.shutdownNow();
      }
    } catch (InterruptedException ex) {
      es.shutdownNow();
      Thread.currentThread().interrupt();
    }
  }

  private void logDuration(Instant start, Instant end) {
    Duration duration = Duration.between(start, end);
    // Formats as hours:minutes:seconds.millis; for example, 3725.5 seconds gives 1:02:05.500.
    logger.info(
        () -> String.format("Recondition terrain time: %d:%02d:%02d.%03d%n",
            duration.toHours(),
            duration.toMinutesPart(),
            duration.toSecondsPart(),
            duration.toMillisPart()));
  }

  public void addPropertyChangeListener(PropertyChangeListener listener) {
    this.changes.addPropertyChangeListener(listener);
  }
}
