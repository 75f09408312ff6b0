package hms.geo.characteristics;

import hms.geo.reach.Measure;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.measure.Unit;

import tech.units.indriya.AbstractUnit;
import tech.units.indriya.unit.Units;

/**
 * The subbasin characteristics of a basin model, kept in the table "subbasin_statistics" of the
 * model's geometry file: one row per subbasin, with the flow path length and centroid distance in
 * metres and the slope as a ratio. The rows are read on first use; changes are written by
 * {@link #save()}, or at the end of an update.
 */
public class CharacteristicTable
{
    private final String path;
    private List<SubbasinRecord> records;
    private int updates;

    /**
     * @param path the geometry file of the basin model
     */
    public CharacteristicTable(String path)
    {
        this.path = path;
    }

    /**
     * @return the records, one per subbasin
     * @throws IllegalStateException when the file can't be read
     */
    public synchronized List<SubbasinRecord> getRecords()
    {
        if (records == null)
        {
            records = read();
        }
        return new ArrayList<>(records);
    }

    /**
     * @param records the records that replace those held; written at once unless an update is
     *                open
     */
    public synchronized void setRecords(List<SubbasinRecord> records)
    {
        this.records = new ArrayList<>(records);
        if (updates == 0)
        {
            save();
        }
    }

    /** Drops the records held; {@link #save()} then empties the table. */
    public synchronized void clear()
    {
        records = new ArrayList<>();
    }

    /** Opens an update: changes are written when the last open update ends. */
    public synchronized void beginUpdate()
    {
        updates++;
    }

    /** Ends an update, writing the records when it was the last one open. */
    public synchronized void endUpdate()
    {
        if (updates > 0 && --updates == 0)
        {
            save();
        }
    }

    /**
     * Writes the records held to the file, in place of those it held.
     *
     * @throws IllegalStateException when the file can't be written
     */
    public synchronized void save()
    {
        if (records == null)
        {
            return;
        }
        List<SubbasinRecord> rows = records;
        try (Connection connection = connect())
        {
            connection.setAutoCommit(false);
            try (Statement statement = connection.createStatement();
                    PreparedStatement insert = connection.prepareStatement(
                            "INSERT INTO subbasin_statistics (subbasin_name, fid, length, slope, distance) VALUES (?, ?, ?, ?, ?)"))
            {
                statement.executeUpdate("DELETE FROM subbasin_statistics");
                for (SubbasinRecord record : rows)
                {
                    insert.setString(1, record.getName());
                    if (record.getId() == null)
                    {
                        insert.setNull(2, Types.INTEGER);
                    }
                    else
                    {
                        insert.setLong(2, record.getId());
                    }
                    insert.setDouble(3, record.getLength().getValue(Units.METRE));
                    insert.setDouble(4, record.getSlope().getValue(AbstractUnit.ONE));
                    insert.setDouble(5, record.getDistance().getValue(Units.METRE));
                    insert.executeUpdate();
                }
            }
            connection.commit();
        }
        catch (SQLException e)
        {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** Reads the rows of the file. */
    private List<SubbasinRecord> read()
    {
        List<SubbasinRecord> read = new ArrayList<>();
        try (Connection connection = connect(); Statement statement = connection.createStatement();
                ResultSet rows = statement.executeQuery("SELECT * FROM subbasin_statistics"))
        {
            while (rows.next())
            {
                long fid = rows.getLong("fid");
                Long id = rows.wasNull() ? null : fid;
                read.add(SubbasinRecord.builder()
                        .id(id)
                        .name(rows.getString("subbasin_name"))
                        .length(measure(rows, "length", Units.METRE))
                        .slope(measure(rows, "slope", AbstractUnit.ONE))
                        .centroidalLength(measure(rows, "distance", Units.METRE))
                        .build());
            }
        }
        catch (SQLException e)
        {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return read;
    }

    /** A column's value as a measure; NaN where the column is empty. */
    private static Measure measure(ResultSet rows, String column, Unit<?> unit) throws SQLException
    {
        double value = rows.getDouble(column);
        return new Measure(rows.wasNull() ? Double.NaN : value, unit);
    }

    /** Opens the file, making the table when it has none. */
    private Connection connect() throws SQLException
    {
        Connection connection = DriverManager.getConnection("jdbc:sqlite:" + path);
        try (Statement statement = connection.createStatement())
        {
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS subbasin_statistics "
                    + "(subbasin_name TEXT, fid INTEGER, length REAL, slope REAL, distance REAL)");
        }
        catch (SQLException e)
        {
            try
            {
                connection.close();
            }
            catch (SQLException closing)
            {
                e.addSuppressed(closing);
            }
            throw e;
        }
        return connection;
    }
}
