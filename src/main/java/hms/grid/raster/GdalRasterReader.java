/*
 * Opens a raster read-only through GDAL and copies its geotransform, size and projection into the
 * RasterBase fields and a GridGeometry. It then serves cell reads from one loaded block, reloading
 * when the band or block changes.
 */
package hms.grid.raster;

import hms.grid.GridGeometry;

import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconstConstants;

class GdalRasterReader extends RasterBase implements RasterReader, AutoCloseable {

  GdalRasterReader(String path) {
    this(path, 1);
  }

  GdalRasterReader(String path, int band) {
    this.dataset = gdal.Open(path, gdalconstConstants.GA_ReadOnly);
    this.band = dataset.GetRasterBand(band);
    double[] geoTransform = dataset.GetGeoTransform();
    originX = geoTransform[0];
    originY = geoTransform[3];
    // Index 5 is the row step, and it is kept with its sign.
    cellWidth = geoTransform[1];
    cellHeight = geoTransform[5];
    width = dataset.GetRasterXSize();
    height = dataset.GetRasterYSize();
    projection = dataset.GetProjection();

    gridInfo = GridGeometry.builder()
      .originX(originX)
      .originY(originY)
      .cellWidth(cellWidth)
      .cellHeight(cellHeight)
      .cols(width)
      .rows(height)
      .projection(projection)
      .build();
    initBlocks();
    loadBlock(0);
  }

  @Override
  public float getCell(int band, int pos) {
    int i = indexInBlock(pos);
    // A different band or a cell outside the block reloads the block around pos; after loadBlock,
    // indexInBlock is non-negative for that pos.
    if (this.bandIndex != band || i < 0) {
      selectBand(band);
      loadBlock(pos);
      i = indexInBlock(pos);
    }
    float value = blockData[i];
    return value;
  }

  @Override
  public double getMaxValue() {
    double[] range = new double[2];
    // The range is filled as minimum then maximum, from whichever band was selected last.
    band.ComputeRasterMinMax(range);
    return range[1];
  }
}
