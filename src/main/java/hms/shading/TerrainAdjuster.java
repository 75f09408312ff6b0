/*
 * Raises elevations in a writable raster around one geometry in steps. For each buffer distance,
 * from iterations cells out down to one cell, every eligible cell inside the buffered shape gains
 * an equal share of totalIncrement. Cells inside the geometry then gain one more share, and
 * finally finalIncrement. A cell is eligible when it is not the raster's no-data value and the
 * caller's mask holds 1 for it. bufferMask exposes the outermost footprint so a caller can keep
 * later runs out of it.
 */
package hms.shading;

import hms.grid.GridGeometry;
import hms.geo.grid.mask.BufferMasks;
import hms.grid.raster.GdalRasterWriter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.operation.buffer.BufferParameters;

/**
 * Raises terrain cells inside a geometry and its buffered surroundings.
 */
public class TerrainAdjuster {
  private static final Logger logger = Logger.getLogger(TerrainAdjuster.class.getName());
  private final Geometry geometry;
  private final GdalRasterWriter target;
  private final double noData;
  private final int iterations;
  private final float totalIncrement;
  private final float finalIncrement;
  private final byte[] mask;
  private final GridGeometry template;
  private final String projection;
  private final double cellSize;
  private final byte[] fixedMask;

  private final PropertyChangeSupport changes;

  TerrainAdjuster(TerrainAdjusterBuilder builder) {
    this.target = builder.target;
    this.geometry = builder.geometry;
    this.iterations = builder.iterations;
    this.totalIncrement = builder.totalIncrement;
    this.finalIncrement = builder.finalIncrement;
    this.mask = builder.mask;
    // Every mask built here uses the target's coverage, so mask indexes line up with the target's
    // flattened cell indexes and with the caller's mask.
    this.template = target.getCoverage();
    double cellWidth = template.getCellWidth();
    double cellHeight = template.getCellHeight();
    this.projection = template.getProjection();
    // If cells aren't square, average the two.
    this.cellSize = (Math.abs(cellWidth) + Math.abs(cellHeight)) / 2;
    this.noData = target.getNoDataValue();
    // Mask of the cells covered by the geometry itself.
    this.fixedMask = BufferMasks
        .builder()
        .geometry(geometry)
        .projection(projection)
        .coverage(template)
        .build()
        .getMask();

    changes = new PropertyChangeSupport(this);
  }

  public static TerrainAdjusterBuilder builder() {
    return new TerrainAdjusterBuilder();
  }

  public void adjust() {
    try {
      // Splits totalIncrement into iterations + 1 equal shares, one per ring and one for the
      // geometry itself. With totalIncrement 4 and iterations 3 the share is 1. A cell inside the
      // geometry lies in all three nested buffers, so it gains 3 + 1 = 4 before finalIncrement,
      // while a cell only in the outermost buffer gains 1.
      float eachIncrement = this.totalIncrement / (this.iterations + 1);
      AtomicInteger counter = new AtomicInteger();
      if (iterations > 0) {
        for (int i = iterations; i > 0; i--) {
          // Buffers the merged geometry by i cells, outermost first, using 8 segments per quarter
          // circle and round caps; smaller distances give shapes nested inside larger ones.
          Geometry g = geometry.union().buffer(i * cellSize, 8, BufferParameters.CAP_ROUND);
          // Reports the percentage of rings done; with 4 iterations this gives 25, 50, 75 and 100.
          double progress = ((float) counter.incrementAndGet() / iterations) * 100.0F;
          changes.firePropertyChange("progress", null, progress);

          byte[] bufferArea = BufferMasks
              .builder()
              .geometry(g)
              .projection(projection)
              .coverage(template)
              .build()
              .getMask();
          for (int j = 0; j < bufferArea.length; ++j) {
            if (bufferArea[j] == 1 && target.getCell(j) != noData && mask[j] == 1) {
              target.setCell(j, target.getCell(j) + eachIncrement);
            }
          }
        }
        // Raise flat area inside buffered area too.
        for (int j = 0; j < fixedMask.length; ++j) {
          if (fixedMask[j] == 1 && target.getCell(j) != noData && mask[j] == 1) {
            target.setCell(j, target.getCell(j) + eachIncrement);
            // Adding the share can land exactly on the no-data value, and the checks in this class
            // would then skip that cell.
            if (target.getCell(j) == noData) {
              // Don't leave cell with 'noData' value.
              target.setCell(j, target.getCell(j) + 0.00001F);
            }
          }
        }
      }
      // Final pass to adjust selected geometry itself.
      for (int j = 0; j < fixedMask.length; ++j) {
        if (fixedMask[j] == 1 && target.getCell(j) != noData && mask[j] == 1) {
          target.setCell(j, target.getCell(j) + this.finalIncrement);
          if (target.getCell(j) == noData) {
            // Don't leave cell with 'noData' value.
            target.setCell(j, target.getCell(j) + 0.00001F);
          }
        }
      }
    } catch (Exception e) {
      // Failures are logged and swallowed, so the target keeps any increments already applied.
      logger.log(Level.SEVERE, e, e::getMessage);
    }
  }

  // Mask of the largest buffered area, or of the geometry itself when no buffering applies.
  public byte[] bufferMask() {
    if (totalIncrement == 0 || iterations <= 0) {
      return fixedMask;
    }
    // Uses the same outermost distance as the first ring in adjust, iterations cells.
    Geometry g = geometry.buffer(iterations * cellSize, 8, BufferParameters.CAP_ROUND);
    return BufferMasks
        .builder()
        .geometry(g)
        .projection(projection)
        .coverage(template)
        .build()
        .getMask();
  }

  public void addPropertyChangeListener(PropertyChangeListener listener) {
    this.changes.addPropertyChangeListener(listener);
  }
}
