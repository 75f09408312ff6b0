package hms.geo.reach;

import hms.geo.elevation.ElevationRecord;
import hms.geo.elevation.ElevationRecordBuilder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The elevation records of the reaches of a basin model, kept in the table "reach_statistics" of
 * the model's geometry file: one row per reach, each measure in its stored unit (metres, square
 * or cubic metres, or none), empty where it was not taken.
 */
public class ReachStore
{
    private final String path;
    private final Map<String, ElevationRecord> records = new LinkedHashMap<>();

    /**
     * @param path the geometry file of the basin model
     */
    public ReachStore(String path)
    {
        this.path = path;
    }

    /**
     * Reads the records the file holds, replacing any held before.
     *
     * @return this store
     * @throws IllegalStateException when the file can't be read
     */
    public ReachStore open()
    {
        records.clear();
        try (Connection connection = connect(); Statement statement = connection.createStatement();
                ResultSet rows = statement.executeQuery("SELECT * FROM reach_statistics"))
        {
            while (rows.next())
            {
                ElevationRecordBuilder builder = ElevationRecord.builder().name(rows.getString("name"));
                long fid = rows.getLong("fid");
                builder.id(rows.wasNull() ? null : fid);
                for (String measure : ElevationRecord.MEASURES)
                {
                    double value = rows.getDouble(measure);
                    if (!rows.wasNull())
                    {
                        builder.measure(measure, new Measure(value, ElevationRecordBuilder.storedUnit(measure)));
                    }
                }
                ElevationRecord record = builder.build();
                records.put(record.getName(), record);
            }
        }
        catch (SQLException e)
        {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return this;
    }

    /**
     * @return the records, in the order they were added
     */
    public List<ElevationRecord> getRecords()
    {
        return new ArrayList<>(records.values());
    }

    /**
     * Adds records, each replacing a record of the same reach name.
     *
     * @param added the records
     */
    public void add(List<ElevationRecord> added)
    {
        added.forEach(r -> records.put(r.getName(), r));
    }

    /**
     * Writes the records held to the file, in place of those it held.
     *
     * @throws IllegalStateException when the file can't be written
     */
    public void save()
    {
        StringBuilder insert = new StringBuilder("INSERT INTO reach_statistics (name, fid");
        for (String measure : ElevationRecord.MEASURES)
        {
            insert.append(", \"").append(measure).append('"');
        }
        insert.append(") VALUES (?, ?").append(", ?".repeat(ElevationRecord.MEASURES.length)).append(')');
        try (Connection connection = connect())
        {
            connection.setAutoCommit(false);
            try (Statement statement = connection.createStatement();
                    PreparedStatement rows = connection.prepareStatement(insert.toString()))
            {
                statement.executeUpdate("DELETE FROM reach_statistics");
                for (ElevationRecord record : records.values())
                {
                    rows.setString(1, record.getName());
                    if (record.getId() == null)
                    {
                        rows.setNull(2, Types.INTEGER);
                    }
                    else
                    {
                        rows.setLong(2, record.getId());
                    }
                    for (int i = 0; i < ElevationRecord.MEASURES.length; i++)
                    {
                        String name = ElevationRecord.MEASURES[i];
                        Measure measure = record.get(name);
                        if (measure == null)
                        {
                            rows.setNull(i + 3, Types.REAL);
                        }
                        else
                        {
                            rows.setDouble(i + 3, measure.getValue(ElevationRecordBuilder.storedUnit(name)));
                        }
                    }
                    rows.executeUpdate();
                }
            }
            connection.commit();
        }
        catch (SQLException e)
        {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** Opens the file, making the table when it has none. */
    private Connection connect() throws SQLException
    {
        Connection connection = DriverManager.getConnection("jdbc:sqlite:" + path);
        StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS reach_statistics (name TEXT, fid INTEGER");
        for (String measure : ElevationRecord.MEASURES)
        {
            // Quoted, as "drop" is a word of SQL.
            create.append(", \"").append(measure).append("\" REAL");
        }
        try (Statement statement = connection.createStatement())
        {
            statement.executeUpdate(create.append(')').toString());
        }
        catch (SQLException e)
        {
            try
            {
                connection.close();
            }
            catch (SQLException c)
            {
                e.addSuppressed(c);
            }
            throw e;
        }
        return connection;
    }
}
