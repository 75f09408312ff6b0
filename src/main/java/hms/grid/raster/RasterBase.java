/*
 * Shared base for GDAL raster readers and writers. It holds the dataset, the selected band, the
 * grid metadata, and one float buffer spanning full-width strips of rows. Subclasses fill the
 * metadata fields and then call initBlocks and loadBlock. Cells are addressed by the row-major
 * index pos = row * width + col. getCell implementations locate pos in the loaded block and call
 * selectBand and loadBlock when it is not there.
 */
package hms.grid.raster;

import hms.Bootstrap;
import hms.grid.GridGeometry;

import org.gdal.gdal.Band;
import org.gdal.gdal.Dataset;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconstConstants;

abstract class RasterBase implements AutoCloseable {
  static {
    // Static initializers run in textual order, so Bootstrap.initialize runs before the gdal call
    // that sets dataTypeSize.
    Bootstrap.initialize();
  }
  private static final int dataTypeSize = gdal.GetDataTypeSize(gdalconstConstants.GDT_Float32);
  // GDAL
  Dataset dataset;
  Band band;
  int bandIndex = 1; // 1-based band numbering

  // Raster metadata
  GridGeometry gridInfo;
  double originX;           // Top-left X (geoTransform[0])
  double originY;           // Top-left Y (geoTransform[3])
  int width;               // Raster width in cells
  int height;              // Raster height in cells
  double cellWidth;        // Pixel width (geoTransform[1])
  double cellHeight;       // Pixel height (geoTransform[5])
  String projection;       // CRS WKT

  // Active tile/buffer management
  private int blockWidth;
  private int blockHeight;
  private int rowStart;
  private int rowEnd;
  private int colStart;
  private int colEnd;
  private int curBlockWidth;
  GridGeometry blockGrid;
  float[] blockData;

  void initBlocks() {
    // Read whole rows, limiting the block to half of the maximum heap
    long size = (long) width * height * dataTypeSize;
    long max = Runtime.getRuntime().maxMemory() / 2;

    blockWidth = width;
    if (size < max) {
      blockHeight = height;
    } else {
      blockHeight = (int) (max / dataTypeSize / blockWidth);
    }
  }

  private int blockColumn(int pos) {
    // blockWidth equals width, so this is always 0.
    int col = (pos % width) / blockWidth;
    return col;
  }

  private int blockRow(int pos) {
    // With width 100 and blockHeight 50, pos 12345 is row 123 and falls in block row 2.
    int row = (pos / width) / blockHeight;
    return row;
  }

  public abstract float getCell(int band, int pos);

  public float getValue(int pos) {
    return getCell(1, pos);
  }

  /**
   * Switch between bands without re-reading the entire dataset.
   */
  void selectBand(int band) {
    // Returning early keeps the current band handle from being deleted.
    if (bandIndex == band) {
      return;
    }
    if (this.band != null) {
      // The previous native band handle is released before the new one is fetched.
      this.band.delete();
    }
    this.band = dataset.GetRasterBand(band);
    bandIndex = band;

  }

  void loadBlock(int pos) {
    int blockColumn = blockColumn(pos);
    int blockRow = blockRow(pos);
    int colStart = blockColumn * blockWidth;
    int rowStart = blockRow * blockHeight;
    // Clamp the block to the raster edge
    int width = colStart + blockWidth < this.width ? blockWidth : this.width - colStart;
    int height = rowStart + blockHeight < this.height ? blockHeight : this.height - rowStart;
    this.colStart = colStart;
    this.colEnd = colStart + width;
    this.rowStart = rowStart;
    this.rowEnd = rowStart + height;
    this.curBlockWidth = width;

    double originX = this.originX + colStart * cellWidth;
    // The cellHeight sign carries the row direction into the block origin.
    double originY = this.originY + rowStart * cellHeight;
    GridGeometry grid = GridGeometry.builder()
      .originX(originX)
      .originY(originY)
      .cellWidth(cellWidth)
      .cellHeight(cellHeight)
      .cols(width)
      .rows(height)
      .projection(projection)
      .build();
    blockGrid = grid;

    // Each load allocates a new buffer, so unwritten data in the previous block is dropped unless
    // it was flushed first.
    blockData = new float[width * height];
    band.ReadRaster(colStart, rowStart, width, height, gdalconstConstants.GDT_Float32, blockData);
  }

  int indexInBlock(int pos) {
    int row = pos / width;
    int col = pos % width;
    if (row < rowStart || row >= rowEnd || col < colStart || col >= colEnd) {
      return -1;
    }
    // The offset uses the clamped width of the loaded block; cells outside the block return -1
    // instead.
    return (row - rowStart) * curBlockWidth + (col - colStart);
  }

  public GridGeometry grid() {
    return gridInfo;
  }

  /**
   * The no-data value is read from the selected band handle.
   */
  public double noDataValue() {  Double[] nds = new Double[1]; band.GetNoDataValue(nds); return nds[0]; }

  public String description() {
    return dataset.GetDescription();
  }

  @Override
  public void close() throws Exception {
    // The band is released before the dataset it belongs to.
    band.delete();
    dataset.delete();
  }
}
