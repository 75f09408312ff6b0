// Part of the stand-in for GDAL's vector library (package org.gdal.ogr): the one layer of an ESRI
// shapefile, read from and written to its .shp, .shx, .dbf, .prj and .cpg files.
package org.gdal.ogr;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.gdal.osr.SpatialReference;
import org.locationtech.jts.geom.Envelope;

/**
 * A shapefile layer held in memory and written back whole by {@link #save()}. The FID of a feature
 * is its record number from 0; deleted records keep their number, are skipped when reading and are
 * written flagged as deleted.
 */
final class ShapefileLayer extends Layer {

  private static final int FILE_CODE = 9994;
  private static final int VERSION = 1000;
  private static final int HEADER_SIZE = 100;

  /** The path of the files without their extension. */
  private final String base;
  private final String name;
  private final FeatureDefn definition = new FeatureDefn();
  private final DbfTable table = new DbfTable();

  /** The records by FID; null where a record was deleted. */
  private final List<Feature> records = new ArrayList<>();

  private final String wkt;

  /** The shape type of every record; {@link ShapeCodec#NULL} until the first geometry sets it. */
  private int shapeType;

  private int cursor;
  private boolean dirty;

  /**
   * A new, empty layer.
   *
   * @param base the path of the files without their extension
   * @param wkt the spatial reference WKT, or null
   * @param geometryType the layer's geometry type
   */
  ShapefileLayer(String base, String wkt, int geometryType) {
    this.base = base;
    this.name = Path.of(base).getFileName().toString();
    this.wkt = wkt;
    this.shapeType = ShapeCodec.shapeTypeOf(geometryType);
    this.dirty = true;
  }

  /**
   * Reads a layer from its files.
   *
   * @param base the path of the files without their extension
   * @throws IOException when the files cannot be read
   */
  ShapefileLayer(String base) throws IOException {
    this.base = base;
    this.name = Path.of(base).getFileName().toString();
    Path prj = sidecar("prj");
    this.wkt = Files.exists(prj) ? Files.readString(prj, StandardCharsets.ISO_8859_1).trim() : null;

    Path dbf = sidecar("dbf");
    DbfTable read = Files.exists(dbf) ? DbfTable.read(dbf, charset()) : new DbfTable();
    read.fields.forEach(field -> {
      table.fields.add(field);
      definition.addField(field);
    });

    ByteBuffer shp = ByteBuffer.wrap(Files.readAllBytes(sidecar("shp")));
    shapeType = shp.order(ByteOrder.LITTLE_ENDIAN).getInt(32);
    List<byte[]> shapes = new ArrayList<>();
    for (int at = HEADER_SIZE; at + 8 <= shp.limit(); ) {
      int length = shp.order(ByteOrder.BIG_ENDIAN).getInt(at + 4) * 2;
      byte[] content = new byte[Math.min(length, shp.limit() - at - 8)];
      shp.get(at + 8, content);
      shapes.add(content);
      at += 8 + length;
    }
    int count = Math.max(shapes.size(), read.rows.size());
    for (int fid = 0; fid < count; fid++) {
      Object[] row = fid < read.rows.size() ? read.rows.get(fid) : new Object[definition.GetFieldCount()];
      if (row == null) {
        records.add(null);
        continue;
      }
      Feature feature = new Feature(definition);
      feature.SetFID(fid);
      if (fid < shapes.size()) {
        org.locationtech.jts.geom.Geometry shape = ShapeCodec.decode(shapes.get(fid));
        feature.SetGeometry(shape == null ? null : new Geometry(shape));
      }
      for (int f = 0; f < row.length; f++) {
        feature.setValue(f, row[f]);
      }
      records.add(feature);
    }
  }

  /** @return the layer name, the file name without its extension */
  String name() {
    return name;
  }

  @Override
  void resetReading() {
    cursor = 0;
  }

  @Override
  public Feature GetNextFeature() {
    while (cursor < records.size()) {
      Feature record = records.get(cursor++);
      if (record != null) {
        return record.copy(definition, record.GetFID());
      }
    }
    return null;
  }

  @Override
  public Feature GetFeature(long fid) {
    Feature record = fid >= 0 && fid < records.size() ? records.get((int) fid) : null;
    return record == null ? null : record.copy(definition, fid);
  }

  @Override
  public long GetFeatureCount() {
    return records.stream().filter(record -> record != null).count();
  }

  @Override
  public FeatureDefn GetLayerDefn() {
    return definition;
  }

  @Override
  public SpatialReference GetSpatialRef() {
    if (wkt == null || wkt.isEmpty()) {
      return null;
    }
    SpatialReference reference = new SpatialReference();
    reference.ImportFromWkt(wkt);
    return reference;
  }

  /** A shapefile has no transactions; each edit applies at once. */
  @Override
  public boolean TestCapability(String capability) {
    return false;
  }

  /** The name is cut to the ten characters a dBASE field allows. */
  @Override
  public int CreateField(FieldDefn field) {
    FieldDefn stored = new FieldDefn(table.fieldName(field.GetName()), field.GetFieldType(),
        field.width, field.precision);
    table.fields.add(stored);
    definition.addField(stored);
    dirty = true;
    return OK;
  }

  /** The feature takes the next record number as its FID, whatever FID it had. */
  @Override
  public int CreateFeature(Feature feature) {
    Geometry geometry = feature.GetGeometryRef();
    org.locationtech.jts.geom.Geometry shape = geometry == null ? null : geometry.shape();
    if (shape != null && !shape.isEmpty()) {
      if (shapeType == ShapeCodec.NULL) {
        shapeType = ShapeCodec.shapeTypeOf(geometry.GetGeometryType());
      }
      if (!ShapeCodec.fits(shape, shapeType)) {
        return UNSUPPORTED_GEOMETRY;
      }
    }
    feature.SetFID(records.size());
    records.add(feature.copy(definition, records.size()));
    dirty = true;
    return OK;
  }

  @Override
  public int DeleteFeature(long fid) {
    if (fid < 0 || fid >= records.size() || records.get((int) fid) == null) {
      return NO_SUCH_FEATURE;
    }
    records.set((int) fid, null);
    dirty = true;
    return OK;
  }

  /** Writes the layer's files when it has changed since it was read or last written. */
  void save() throws IOException {
    if (!dirty) {
      return;
    }
    List<byte[]> contents = new ArrayList<>();
    Envelope box = new Envelope();
    double zMin = 0;
    double zMax = 0;
    boolean first = true;
    table.rows.clear();
    for (Feature record : records) {
      org.locationtech.jts.geom.Geometry shape = record == null || record.GetGeometryRef() == null
          ? null : record.GetGeometryRef().shape();
      contents.add(ShapeCodec.encode(shape, shapeType));
      if (shape != null && !shape.isEmpty()) {
        box.expandToInclude(shape.getEnvelopeInternal());
        for (org.locationtech.jts.geom.Coordinate c : shape.getCoordinates()) {
          double z = Double.isNaN(c.getZ()) ? 0 : c.getZ();
          zMin = first ? z : Math.min(zMin, z);
          zMax = first ? z : Math.max(zMax, z);
          first = false;
        }
      }
      if (record == null) {
        table.rows.add(null);
      } else {
        Object[] row = new Object[table.fields.size()];
        for (int f = 0; f < row.length; f++) {
          row[f] = record.value(f);
        }
        table.rows.add(row);
      }
    }

    int shpLength = HEADER_SIZE;
    for (byte[] content : contents) {
      shpLength += 8 + content.length;
    }
    ByteBuffer shp = header(shpLength, box, zMin, zMax);
    ByteBuffer shx = header(HEADER_SIZE + 8 * contents.size(), box, zMin, zMax);
    int offset = HEADER_SIZE;
    for (int r = 0; r < contents.size(); r++) {
      byte[] content = contents.get(r);
      shp.order(ByteOrder.BIG_ENDIAN).putInt(r + 1).putInt(content.length / 2).put(content);
      shx.order(ByteOrder.BIG_ENDIAN).putInt(offset / 2).putInt(content.length / 2);
      offset += 8 + content.length;
    }
    Files.write(sidecar("shp"), shp.array());
    Files.write(sidecar("shx"), shx.array());
    table.write(sidecar("dbf"), StandardCharsets.UTF_8);
    Files.writeString(sidecar("cpg"), "UTF-8");
    Path prj = sidecar("prj");
    if (wkt == null || wkt.isEmpty()) {
      Files.deleteIfExists(prj);
    } else {
      Files.writeString(prj, wkt, StandardCharsets.ISO_8859_1);
    }
    dirty = false;
  }

  /** The 100-byte header shared by the .shp and .shx files. */
  private ByteBuffer header(int length, Envelope box, double zMin, double zMax) {
    ByteBuffer out = ByteBuffer.allocate(length);
    out.order(ByteOrder.BIG_ENDIAN).putInt(FILE_CODE).position(24);
    out.putInt(length / 2);
    out.order(ByteOrder.LITTLE_ENDIAN).putInt(VERSION).putInt(shapeType);
    boolean empty = box.isNull();
    out.putDouble(empty ? 0 : box.getMinX()).putDouble(empty ? 0 : box.getMinY())
        .putDouble(empty ? 0 : box.getMaxX()).putDouble(empty ? 0 : box.getMaxY())
        .putDouble(zMin).putDouble(zMax).putDouble(0).putDouble(0);
    return out;
  }

  /** The table's encoding as its .cpg file names it; Latin-1 when there is none. */
  private Charset charset() throws IOException {
    Path cpg = sidecar("cpg");
    if (Files.exists(cpg)) {
      String name = Files.readString(cpg, StandardCharsets.ISO_8859_1).trim();
      if (name.equalsIgnoreCase("UTF-8") || name.equalsIgnoreCase("UTF8")) {
        return StandardCharsets.UTF_8;
      }
    }
    return StandardCharsets.ISO_8859_1;
  }

  /** The file with the extension, in lower case unless only an upper-case one exists. */
  private Path sidecar(String extension) {
    Path lower = Path.of(base + "." + extension);
    Path upper = Path.of(base + "." + extension.toUpperCase());
    return !Files.exists(lower) && Files.exists(upper) ? upper : lower;
  }
}
