// Part of the stand-in for GDAL's vector library (package org.gdal.ogr): one table of a SQLite
// vector file as a layer, its geometries kept as WKB.
package org.gdal.ogr;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.gdal.osr.SpatialReference;

/**
 * A layer whose features are the rows of one table, read and written directly in the file.
 * Sequential reading walks the rows in ogc_fid order.
 */
final class SqliteLayer extends Layer {

  private final SqliteDataSource source;
  private final String table;
  private final String geometryColumn;
  private final FeatureDefn definition = new FeatureDefn();

  /** The FID of the feature last returned by {@link #GetNextFeature()}. */
  private long cursor;

  SqliteLayer(SqliteDataSource source, String table, String geometryColumn) throws SQLException {
    this.source = source;
    this.table = table;
    this.geometryColumn = geometryColumn;
    try (Statement statement = source.connection().createStatement();
        ResultSet column = statement.executeQuery(
            "PRAGMA table_info(" + SqliteDataSource.quote(table) + ")")) {
      while (column.next()) {
        String name = column.getString("name");
        if (!name.equalsIgnoreCase("ogc_fid") && !name.equalsIgnoreCase(geometryColumn)) {
          definition.addField(new FieldDefn(name, typeOf(column.getString("type"))));
        }
      }
    }
  }

  /** The field type of a declared column type. */
  private static int typeOf(String declared) {
    String type = declared == null ? "" : declared.toUpperCase(Locale.ROOT);
    if (type.contains("BIGINT") || type.contains("INTEGER64")) {
      return ogr.OFTInteger64;
    }
    if (type.contains("INT")) {
      return ogr.OFTInteger;
    }
    if (type.contains("REAL") || type.contains("FLOA") || type.contains("DOUB")
        || type.contains("NUMERIC") || type.contains("DECIMAL")) {
      return ogr.OFTReal;
    }
    return ogr.OFTString;
  }

  /** The declared column type of a field type. */
  private static String declaredType(int type) {
    return switch (type) {
      case ogr.OFTInteger -> "INTEGER";
      case ogr.OFTInteger64 -> "BIGINT";
      case ogr.OFTReal -> "FLOAT";
      default -> "VARCHAR";
    };
  }

  /**
   * GDAL's Layer offers this as the public ResetReading, but in this stub it is the
   * package-private resetReading, so code outside org.gdal.ogr cannot rewind a layer.
   */
  @Override
  void resetReading() {
    cursor = Long.MIN_VALUE;
  }

  @Override
  public Feature GetNextFeature() {
    Feature feature = select("WHERE ogc_fid > ? ORDER BY ogc_fid LIMIT 1", cursor);
    if (feature != null) {
      cursor = feature.GetFID();
    }
    return feature;
  }

  @Override
  public Feature GetFeature(long fid) {
    return select("WHERE ogc_fid = ?", fid);
  }

  /** The first row that the condition with one id parameter selects, as a feature, or null. */
  private Feature select(String condition, long key) {
    String sql = "SELECT * FROM " + SqliteDataSource.quote(table) + " " + condition;
    try (PreparedStatement query = source.connection().prepareStatement(sql)) {
      query.setLong(1, key);
      try (ResultSet row = query.executeQuery()) {
        if (!row.next()) {
          return null;
        }
        Feature feature = new Feature(definition);
        feature.SetFID(row.getLong("ogc_fid"));
        byte[] wkb = row.getBytes(geometryColumn);
        feature.SetGeometry(wkb == null ? null : Geometry.CreateFromWkb(wkb));
        for (int f = 0; f < definition.GetFieldCount(); f++) {
          FieldDefn field = definition.GetFieldDefn(f);
          Object value = row.getObject(field.GetName());
          // A blob in an attribute column is read as null here, while GDAL's SQLite driver gives
          // such a column the binary field type and keeps its bytes.
          feature.setValue(f, value instanceof byte[] ? null : value);
        }
        return feature;
      }
    } catch (SQLException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public long GetFeatureCount() {
    try (Statement statement = source.connection().createStatement();
        ResultSet row = statement.executeQuery("SELECT count(*) FROM " + SqliteDataSource.quote(table))) {
      row.next();
      return row.getLong(1);
    } catch (SQLException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public FeatureDefn GetLayerDefn() {
    return definition;
  }

  @Override
  public SpatialReference GetSpatialRef() {
    try (PreparedStatement query = source.connection().prepareStatement(
        "SELECT s.srtext FROM geometry_columns g JOIN spatial_ref_sys s ON s.srid = g.srid "
            + "WHERE lower(g.f_table_name) = lower(?)")) {
      query.setString(1, table);
      try (ResultSet row = query.executeQuery()) {
        if (!row.next() || row.getString(1) == null) {
          return null;
        }
        SpatialReference reference = new SpatialReference();
        reference.ImportFromWkt(row.getString(1));
        return reference;
      }
    } catch (SQLException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public boolean TestCapability(String capability) {
    // Only transactions are reported, even though this layer reads by FID, adds fields and writes
    // and deletes features; GDAL's SQLite layers report such capabilities as available when they
    // support them.
    return ogr.OLCTransactions.equalsIgnoreCase(capability);
  }

  @Override
  public int CreateField(FieldDefn field) {
    try (Statement statement = source.connection().createStatement()) {
      statement.executeUpdate("ALTER TABLE " + SqliteDataSource.quote(table) + " ADD COLUMN "
          + SqliteDataSource.quote(field.GetName()) + " " + declaredType(field.GetFieldType()));
    } catch (SQLException e) {
      throw new IllegalStateException(e);
    }
    definition.addField(new FieldDefn(field.GetName(), field.GetFieldType()));
    return OK;
  }

  /** A feature with its FID set keeps it as ogc_fid; one without gets the next free id. */
  @Override
  public int CreateFeature(Feature feature) {
    List<String> columns = new ArrayList<>();
    List<Object> values = new ArrayList<>();
    if (feature.GetFID() >= 0) {
      columns.add("ogc_fid");
      values.add(feature.GetFID());
    }
    Geometry geometry = feature.GetGeometryRef();
    columns.add(geometryColumn);
    values.add(geometry == null ? null : geometry.ExportToWkb());
    for (int f = 0; f < definition.GetFieldCount(); f++) {
      columns.add(definition.GetFieldDefn(f).GetName());
      values.add(feature.value(f));
    }
    StringBuilder sql = new StringBuilder("INSERT INTO ").append(SqliteDataSource.quote(table))
        .append(" (");
    for (int c = 0; c < columns.size(); c++) {
      sql.append(c == 0 ? "" : ", ").append(SqliteDataSource.quote(columns.get(c)));
    }
    sql.append(") VALUES (").append("?, ".repeat(columns.size() - 1)).append("?)");
    try (PreparedStatement insert = source.connection().prepareStatement(sql.toString(),
        Statement.RETURN_GENERATED_KEYS)) {
      for (int v = 0; v < values.size(); v++) {
        if (values.get(v) == null) {
          insert.setNull(v + 1, Types.NULL);
        } else {
          insert.setObject(v + 1, values.get(v));
        }
      }
      insert.executeUpdate();
      try (ResultSet key = insert.getGeneratedKeys()) {
        if (key.next()) {
          feature.SetFID(key.getLong(1));
        }
      }
    } catch (SQLException e) {
      throw new IllegalStateException(e);
    }
    return OK;
  }

  @Override
  public int DeleteFeature(long fid) {
    try (PreparedStatement delete = source.connection().prepareStatement(
        "DELETE FROM " + SqliteDataSource.quote(table) + " WHERE ogc_fid = ?")) {
      delete.setLong(1, fid);
      return delete.executeUpdate() > 0 ? OK : NO_SUCH_FEATURE;
    } catch (SQLException e) {
      throw new IllegalStateException(e);
    }
  }
}
