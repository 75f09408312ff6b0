// Part of the stand-in for GDAL's vector library (package org.gdal.ogr): a SQLite vector file opened
// or created through the "SQLITE" driver, over sqlite-jdbc.
package org.gdal.ogr;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.gdal.osr.SpatialReference;
import org.sqlite.SQLiteConfig;

/**
 * A SQLite file whose layers are tables listed in its geometry_columns table, each with an integer
 * key ogc_fid, a WKB geometry column and one column per field. Coordinate systems are kept as WKT
 * in spatial_ref_sys.
 */
final class SqliteDataSource extends DataSource {

  /** The column that holds the geometry of a new layer. */
  private static final String GEOMETRY_COLUMN = "GEOMETRY";

  private final Connection connection;

  /** Layers handed out so far, by lower-case table name, so each is one object. */
  private final Map<String, SqliteLayer> layers = new HashMap<>();

  /** Wraps an open connection to the file. */
  private SqliteDataSource(Connection connection) {
    this.connection = connection;
  }

  /**
   * @param path the file
   * @param readOnly whether edits are refused
   * @param create whether to make the file and its catalog tables
   * @return the data source
   * @throws SQLException when the file cannot be opened or set up
   */
  static SqliteDataSource open(String path, boolean readOnly, boolean create) throws SQLException {
    SQLiteConfig config = new SQLiteConfig();
    config.setReadOnly(readOnly);
    Connection connection = DriverManager.getConnection("jdbc:sqlite:" + path, config.toProperties());
    if (create) {
      try (Statement statement = connection.createStatement()) {
        statement.executeUpdate("CREATE TABLE IF NOT EXISTS geometry_columns (f_table_name TEXT, "
            + "f_geometry_column TEXT, geometry_type INTEGER, coord_dimension INTEGER, "
            + "srid INTEGER, geometry_format TEXT)");
        statement.executeUpdate("CREATE TABLE IF NOT EXISTS spatial_ref_sys (srid INTEGER UNIQUE, "
            + "auth_name TEXT, auth_srid INTEGER, srtext TEXT)");
      }
    }
    return new SqliteDataSource(connection);
  }

  /** @return the open connection to the file */
  Connection connection() {
    return connection;
  }

  /** Quotes a table or column name for use in SQL. */
  static String quote(String identifier) {
    return "\"" + identifier.replace("\"", "\"\"") + "\"";
  }

  @Override
  public Layer GetLayer(String name) {
    if (name == null) {
      return null;
    }
    return layer("SELECT f_table_name, f_geometry_column FROM geometry_columns "
        + "WHERE lower(f_table_name) = lower(?)", name);
  }

  @Override
  public Layer GetLayer(int index) {
    return layer("SELECT f_table_name, f_geometry_column FROM geometry_columns "
        + "ORDER BY rowid LIMIT 1 OFFSET ?", index);
  }

  /** The layer of the table that a catalog query with one parameter finds, or null. */
  private Layer layer(String sql, Object key) {
    try (PreparedStatement query = connection.prepareStatement(sql)) {
      query.setObject(1, key);
      try (ResultSet row = query.executeQuery()) {
        if (!row.next()) {
          return null;
        }
        String table = row.getString(1);
        String geometryColumn = row.getString(2);
        SqliteLayer layer = layers.get(table.toLowerCase());
        if (layer == null) {
          layer = new SqliteLayer(this, table, geometryColumn);
          layers.put(table.toLowerCase(), layer);
        }
        layer.resetReading();
        return layer;
      }
    } catch (SQLException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Creates the layer's table and lists it in geometry_columns.
   *
   * @return the layer, or null when a layer of that name exists
   */
  @Override
  public Layer CreateLayer(String name, SpatialReference srs, int geomType) {
    if (GetLayer(name) != null) {
      return null;
    }
    try (Statement statement = connection.createStatement()) {
      int srid = srid(srs);
      statement.executeUpdate("CREATE TABLE " + quote(name)
          + " (ogc_fid INTEGER PRIMARY KEY AUTOINCREMENT, " + quote(GEOMETRY_COLUMN) + " BLOB)");
      try (PreparedStatement insert = connection.prepareStatement(
          "INSERT INTO geometry_columns VALUES (?, ?, ?, ?, ?, 'WKB')")) {
        insert.setString(1, name);
        insert.setString(2, GEOMETRY_COLUMN);
        insert.setInt(3, geomType & 0xff);
        insert.setInt(4, geomType < 0 ? 3 : 2);
        insert.setInt(5, srid);
        insert.executeUpdate();
      }
    } catch (SQLException e) {
      throw new IllegalStateException(e);
    }
    return GetLayer(name);
  }

  /** The id of the reference's WKT in spatial_ref_sys, added when new; -1 for no reference. */
  private int srid(SpatialReference srs) throws SQLException {
    String wkt = srs == null ? "" : srs.ExportToWkt();
    if (wkt.isEmpty()) {
      return -1;
    }
    try (PreparedStatement find = connection.prepareStatement(
        "SELECT srid FROM spatial_ref_sys WHERE srtext = ?")) {
      find.setString(1, wkt);
      try (ResultSet row = find.executeQuery()) {
        if (row.next()) {
          return row.getInt(1);
        }
      }
    }
    int srid;
    try (Statement statement = connection.createStatement();
        ResultSet row = statement.executeQuery("SELECT coalesce(max(srid), 0) + 1 FROM spatial_ref_sys")) {
      row.next();
      srid = row.getInt(1);
    }
    try (PreparedStatement insert = connection.prepareStatement(
        "INSERT INTO spatial_ref_sys (srid, srtext) VALUES (?, ?)")) {
      insert.setInt(1, srid);
      insert.setString(2, wkt);
      insert.executeUpdate();
    }
    return srid;
  }

  @Override
  public int StartTransaction() {
    try {
      connection.setAutoCommit(false);
      return 0;
    } catch (SQLException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public int CommitTransaction() {
    try {
      connection.commit();
      connection.setAutoCommit(true);
      return 0;
    } catch (SQLException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Every edit outside a transaction is already in the file. */
  @Override
  public void FlushCache() {
    // Nothing is buffered.
  }

  @Override
  public void delete() {
    try {
      connection.close();
    } catch (SQLException e) {
      throw new IllegalStateException(e);
    }
  }
}
