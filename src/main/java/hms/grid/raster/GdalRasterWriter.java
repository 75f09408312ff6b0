/*
 * Creates a one-band Float32 GeoTIFF from a builder's grid, path and no-data value, deleting any
 * existing file first. Cells are read and written through the single in-memory block kept by
 * RasterBase. Moving to a cell outside that block writes the block back to the band before loading
 * the next one. close writes the last block, flushes the band and releases the GDAL objects, so
 * edits made since the last block change reach the file only through close.
 */
package hms.grid.raster;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Logger;

import hms.grid.GridGeometry;

import org.gdal.gdal.Driver;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconstConstants;
import org.locationtech.jts.geom.Coordinate;

public class GdalRasterWriter extends RasterBase implements AutoCloseable {

  private final static Logger logger = Logger.getLogger(GdalRasterWriter.class.getName());

  private final Driver driver;

  GdalRasterWriter(GdalRasterWriterBuilder builder) {
    gridInfo = builder.gridInfo;
    originX = gridInfo.originX();
    originY = gridInfo.originY();
    width = gridInfo.cols();
    height = gridInfo.rows();
    cellWidth = gridInfo.cellWidth();
    cellHeight = gridInfo.cellHeight();
    projection = gridInfo.projection();
    double nullValue = builder.noDataValue;
    try {
      Path p = Path.of(builder.path);
      // A failed delete is only logged, and construction continues.
      Files.deleteIfExists(p);
    } catch (IOException e) {
      logger.warning(e::getMessage);
    }
    double[] geoTransform = new double[]{
      originX, // top-left X
      cellWidth, // pixel width
      0, // rotation (0 if none)
      originY, // top-left Y
      0, // rotation (0 if none)
      cellHeight  // pixel height (negative for north-up)
    };
    String[] options = {
      "TILED=YES",
      "COMPRESS=DEFLATE",
      "ZLEVEL=1",
      "BIGTIFF=YES"
    };
    driver = driverFor(builder.path);
    // Creates a tiled, deflate-compressed BigTIFF with one Float32 band of the grid's size.
    this.dataset = driver.Create(builder.path, width, height, 1, gdalconstConstants.GDT_Float32, options);
    dataset.SetGeoTransform(geoTransform);
    // Projection (WKT or EPSG string)
    dataset.SetProjection(projection);
    this.band = dataset.GetRasterBand(1);
    band.SetNoDataValue(nullValue);
    initBlocks();
    // Loads the block holding cell 0, so blockGrid is set before the first getCell or setCell.
    loadBlock(0);
  }

  public static GdalRasterWriterBuilder builder() {
    return new GdalRasterWriterBuilder();
  }

  @Override
  public float getCell(int band, int pos) {
    Coordinate centroid = gridInfo.cellCenter(pos);
    // Block membership is tested with the cell centre against the block grid, not by index.
    if (this.bandIndex != band || !blockGrid.contains(centroid)) {
      // The current block is written to the current band before the band changes, so pending edits
      // go to the band they were made in.
      flushTile();
      selectBand(band);
      loadBlock(pos);
    }
    int bufferPos = blockGrid.indexOf(centroid);
    float value = blockData[bufferPos];
    return value;
  }

  /**
   * @param pos a cell, in the grid's order
   * @return the value of the cell in band 1, as written so far
   */
  public float getCell(int pos) {
    return getCell(1, pos);
  }

  /** @return the grid of the raster */
  public GridGeometry getCoverage() {
    return gridInfo;
  }

  /** @return the value of cells without data */
  public double getNoDataValue() {
    return noDataValue();
  }

  /**
   * Writes into the block of the currently selected band.
   */
  public void setCell(int pos, float value) {
    Coordinate centroid = gridInfo.cellCenter(pos);
    if (!blockGrid.contains(centroid)) {
      flushTile();
      loadBlock(pos);
    }
    int bufferPos = blockGrid.indexOf(centroid);
    blockData[bufferPos] = value;
  }

  private void flushTile() {
    if (blockGrid == null) return;
    // Turns the block origin back into pixel offsets, with rounding to absorb floating error; an
    // origin of originY + 500 * cellHeight gives y = 500.
    int x = (int) Math.round((blockGrid.originX() - originX) / cellWidth);
    int y = (int) Math.round((blockGrid.originY() - originY) / cellHeight);
    int width = blockGrid.cols();
    int height = blockGrid.rows();
    band.WriteRaster(x, y, width, height, gdalconstConstants.GDT_Float32, blockData);
  }

  private static Driver driverFor(String file) {
    // String.matches needs the whole name to match and is case-sensitive, so a name ending in
    // ".TIF" is rejected.
    if (file.matches(".*\\.(tif|tiff)")) return gdal.GetDriverByName("GTiff");
    else throw new IllegalStateException("Unknown file type");
  }

  @Override
  public void close() throws Exception {
    // The last block is written before the cache flush and before super.close deletes the band and
    // dataset.
    flushTile();
    band.FlushCache();
    super.close();
    driver.delete();
  }
}
