// Part of the stand-in for GDAL's vector library (package org.gdal.ogr): a comma-separated table
// opened read-only through the "CSV" driver, as GDAL reads one: a layer without geometries whose
// fields are the header's names, each of text.
package org.gdal.ogr;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.gdal.osr.SpatialReference;

/**
 * A .csv file with one layer named after the file: the header names the fields, and each further
 * line is a feature. Cells may be quoted, so a comma within quotes stays in its cell.
 */
final class CsvDataSource extends DataSource {

  private final CsvLayer layer;

  private CsvDataSource(CsvLayer layer) {
    this.layer = layer;
  }

  /** Reads a .csv file with its layer. */
  static CsvDataSource open(String path) throws IOException {
    List<String> lines = Files.readAllLines(Path.of(path), StandardCharsets.UTF_8);
    FeatureDefn definition = new FeatureDefn();
    List<Feature> features = new ArrayList<>();
    if (!lines.isEmpty()) {
      for (String name : cells(lines.get(0).replace("\uFEFF", ""))) {
        definition.addField(new FieldDefn(name, ogr.OFTString));
      }
      for (String line : lines.subList(1, lines.size())) {
        if (line.isBlank()) {
          continue;
        }
        Feature feature = new Feature(definition);
        feature.SetFID(features.size());
        List<String> cells = cells(line);
        for (int i = 0; i < Math.min(cells.size(), definition.GetFieldCount()); i++) {
          feature.setValue(i, cells.get(i));
        }
        features.add(feature);
      }
    }
    String name = Path.of(path).getFileName().toString().replaceFirst("(?i)\\.csv$", "");
    return new CsvDataSource(new CsvLayer(name, definition, features));
  }

  /**
   * @param line a line of the file
   * @return its cells, the quotes around a quoted cell removed
   */
  private static List<String> cells(String line) {
    List<String> cells = new ArrayList<>();
    StringBuilder cell = new StringBuilder();
    boolean quoted = false;
    for (char c : line.toCharArray()) {
      if (c == '"') {
        quoted = !quoted;
      } else if (c == ',' && !quoted) {
        cells.add(cell.toString().trim());
        cell.setLength(0);
      } else {
        cell.append(c);
      }
    }
    cells.add(cell.toString().trim());
    return cells;
  }

  @Override
  public Layer GetLayer(String name) {
    return layer.name.equalsIgnoreCase(name) ? GetLayer(0) : null;
  }

  @Override
  public Layer GetLayer(int index) {
    if (index != 0) {
      return null;
    }
    layer.resetReading();
    return layer;
  }

  /** The driver only reads tables. */
  @Override
  public Layer CreateLayer(String name, SpatialReference srs, int geomType) {
    return null;
  }

  @Override
  public void FlushCache() {
    // Nothing is written.
  }

  @Override
  public void delete() {
    // Nothing is held open.
  }

  /**
   * The rows of the table, read in file order.
   */
  private static final class CsvLayer extends Layer {

    private final String name;
    private final FeatureDefn definition;
    private final List<Feature> features;
    private int next;

    CsvLayer(String name, FeatureDefn definition, List<Feature> features) {
      this.name = name;
      this.definition = definition;
      this.features = features;
    }

    @Override
    void resetReading() {
      next = 0;
    }

    @Override
    public Feature GetNextFeature() {
      return next < features.size() ? GetFeature(next++) : null;
    }

    @Override
    public Feature GetFeature(long fid) {
      return fid >= 0 && fid < features.size() ? features.get((int) fid).copy(definition, fid) : null;
    }

    @Override
    public long GetFeatureCount() {
      return features.size();
    }

    @Override
    public FeatureDefn GetLayerDefn() {
      return definition;
    }

    @Override
    public SpatialReference GetSpatialRef() {
      return null;
    }

    @Override
    public boolean TestCapability(String capability) {
      return false;
    }

    /** The table can't be changed. */
    @Override
    public int CreateField(FieldDefn field) {
      return OK;
    }

    /** The table can't be changed. */
    @Override
    public int CreateFeature(Feature feature) {
      return OK;
    }

    /** The table can't be changed. */
    @Override
    public int DeleteFeature(long fid) {
      return NO_SUCH_FEATURE;
    }
  }
}
