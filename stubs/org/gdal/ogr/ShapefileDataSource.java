// Part of the stand-in for GDAL's vector library (package org.gdal.ogr): an ESRI shapefile opened
// or created through the "ESRI Shapefile" driver.
package org.gdal.ogr;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.gdal.osr.SpatialReference;

/**
 * A data source over one .shp path, with at most one layer named after the file. Edits are
 * written to the files by {@link #FlushCache()} and {@link #delete()}.
 */
final class ShapefileDataSource extends DataSource {

  /** The path of the files without the .shp extension. */
  private final String base;
  private ShapefileLayer layer;

  /** A data source whose layer is yet to be created. */
  ShapefileDataSource(String path) {
    this.base = path.substring(0, path.length() - ".shp".length());
  }

  /** Opens an existing shapefile with its layer. */
  static ShapefileDataSource open(String path) throws IOException {
    ShapefileDataSource source = new ShapefileDataSource(path);
    source.layer = new ShapefileLayer(source.base);
    return source;
  }

  @Override
  public Layer GetLayer(String name) {
    return layer != null && layer.name().equalsIgnoreCase(name) ? GetLayer(0) : null;
  }

  @Override
  public Layer GetLayer(int index) {
    if (index != 0 || layer == null) {
      return null;
    }
    layer.resetReading();
    return layer;
  }

  /** The layer takes the name of the file, whatever name is asked for. */
  @Override
  public Layer CreateLayer(String name, SpatialReference srs, int geomType) {
    if (layer != null) {
      return null;
    }
    String wkt = srs == null ? null : srs.ExportToWkt();
    layer = new ShapefileLayer(base, wkt, geomType);
    return layer;
  }

  @Override
  public void FlushCache() {
    if (layer != null) {
      try {
        layer.save();
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
  }

  @Override
  public void delete() {
    FlushCache();
  }
}
