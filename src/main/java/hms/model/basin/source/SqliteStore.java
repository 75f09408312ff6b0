/*
 * Persists per-cell samples of one model element in SQLite and answers value requests from them.
 * Each operation gets its connection through getConnection, which returns null when the file or
 * the table is missing; the operation then does nothing, or yields an empty or NaN result. Values
 * move between the two numbered unit systems. save upserts non-deleted samples in one transaction,
 * then deletes the marked ones and vacuums. A writable store creates its table on first open,
 * while a read-only copy never does.
 */
package hms.model.basin.source;

import hms.sample.Sample;
import hms.sample.SampleSchema;
import hms.model.SpatialElement;
import hms.model.ModelElement;
import hms.model.ModelOption;
import hms.model.basin.SourceType;
import hms.model.basin.identifier.CellIdentifier;
import hms.model.basin.identifier.Identifier;
import hms.model.data.database.DatabaseLocation;
import hms.model.data.grid.DataType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.measure.IncommensurableException;
import javax.measure.Unit;
import javax.measure.UnitConverter;

import tech.units.indriya.AbstractUnit;

/**
 * ElementValueSource backed by one SQLite table whose rows are keyed by name and two indices. The single
 * connection is opened lazily, shared by every method and released by close.
 */
class SqliteStore implements ElementValueSource, AutoCloseable {
    private static final Logger logger = Logger.getLogger(SqliteStore.class.getName());
    /**
     * Shared result for a missing connection or a failed query, so load never returns null.
     */
    private static final Sample[] EMPTY = new Sample[0];

    private final ModelElement info;
    private final DatabaseLocation location;
    private final SampleSchema schema;
    private final UnitConverters converters;
    private final boolean readOnly;

    /**
     * Null until the first successful open, and null again after close; the next use reopens it.
     */
    private Connection connection;

    SqliteStore(SqliteStoreBuilder builder) {
        info = builder.info;
        location = builder.location;
        schema = builder.schema;
        converters = builder.converters;
        readOnly = false;
    }

    /**
     * The copy starts with no connection, so it opens its own read-only connection to the same
     * file on first use.
     */
    private SqliteStore(SqliteStore source) {
        info = source.info;
        location = source.location;
        schema = source.schema;
        converters = source.converters;
        readOnly = true;
        connection = null;
    }

    static SqliteStoreBuilder builder() {
        return new SqliteStoreBuilder();
    }

    static SqliteStore readOnlyCopy(SqliteStore source) {
        return new SqliteStore(source);
    }

    /**
     * A second call does nothing, and the field is reset even when closing fails, so a later use
     * opens a fresh connection.
     */
    @Override
    public void close() {
        if (connection == null) {
            return;
        }

        try {
            if (!connection.isClosed()) {
                connection.close();
            }
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, ex, ex::getMessage);
        } finally {
            connection = null;
        }
    }

    @Override
    public String getGridName() {
        return "";
    }

    @Override
    public DataType getDataType() {
        return DataType.UNKNOWN;
    }

    @Override
    public Collection<String> getVariableNames() {
        return Collections.emptyList();
    }

    @Override
    public boolean isStored() {
        return true;
    }

    @Override
    public SourceType getSourceType() {
        return SourceType.SPECIFIED_VALUES;
    }

    /**
     * Reads every row under this element's name into one Sample per row, then converts the values
     * from the element's own unit system to the requested one. A SQL failure returns EMPTY, not
     * the rows read so far.
     */
    Sample[] load(int unit) {
        var connection = getConnection();
        if (connection == null) {
            return EMPTY;
        }

        var table = location.getTableName();
        var name = info.getName();
        var keys = schema.getColumns();
        var options = schema.getOptions();
        // formatted binds tighter than +, so it only fills the table name into the trailing
        // literal; the column list is concatenated unchanged.
        var code = "SELECT " + keys + " FROM %s WHERE name = ?".formatted(table);
        var samples = new ArrayList<Sample>();

        try (var statement = connection.prepareStatement(code)) {
            statement.setString(1, name);
            try (var resultSet = statement.executeQuery()) {
                var columnIndices = new int[options.length];
                for (int i = 0; i < options.length; ++i) {
                    // Option columns are found by their description once per query, instead of by
                    // position.
                    columnIndices[i] = resultSet.findColumn(options[i].getDescription());
                }

                for (; resultSet.next(); ) {
                    // Columns 2 and 3 are read by position as the two cell indices, so the
                    // schema's column list must put them second and third.
                    var index = resultSet.getInt(2);
                    var jndex = resultSet.getInt(3);

                    var sample = Sample.create(CellIdentifier.builder()
                    .name(name).firstIndex(index).secondIndex(jndex)
                    .build());
                    for (int i = 0; i < options.length; i++) {
                        var option = options[i];
                        double value = resultSet.getDouble(columnIndices[i]);

                        // wasNull distinguishes a SQL NULL, which getDouble returns as 0.0, from a
                        // real zero.
                        sample.setValue(option, resultSet.wasNull() ? Double.NaN : value);
                    }
                    samples.add(sample);
                }
            }
        } catch (SQLException ex) {
            logger.severe(ex::getMessage);
            return EMPTY;
        }

        convertUnits(samples, info.getNumber(), unit);
        return samples.toArray(Sample[]::new);
    }

    void save(Sample[] samples) {
        // An empty array returns before any connection is opened, so nothing is deleted or
        // vacuumed either.
        if (samples.length == 0) {
            return;
        }

        var connection = getConnection();
        if (connection == null) {
            return;
        }

        var table = location.getTableName();
        var options = schema.getOptions();
        // The parameters are the name, the two indices, then the option values twice, for VALUES
        // and for the update assignments. The binding order below must follow the order of the
        // schema's columns and assignments.
        var code = "INSERT INTO " + table + " (" + schema.getColumns() + ") VALUES(" + schema.getPlaceholders() + ")" //
                   + " ON CONFLICT DO UPDATE SET " + schema.getUpdateAssignments();

        try (var statement = connection.prepareStatement(code)) {
            connection.setAutoCommit(false);

            for (final var sample : samples) {
                // Deleted samples and those whose basin is not an Identifier are left out of the
                // upsert; deleteSamples removes the deleted ones afterwards.
                if (sample.isDeleted() || !(sample.getBasin() instanceof Identifier id)) {
                    continue;
                }

                var index = 1;
                statement.setString(index++, id.getName());
                statement.setInt(index++, id.getFirstIndex());
                statement.setInt(index++, id.getSecondIndex());

                var values = new double[options.length];
                for (int i = 0; i < options.length; i++) {
                    var option = options[i];
                    values[i] = sample.getValue(option);
                }

                // values are bound once for the insert and once for the update
                for (int i = 0; i < 2; i++) {
                    for (double value : values) {
                        statement.setDouble(index++, value);
                    }
                }

                statement.addBatch();
            }

            statement.executeBatch();
            connection.commit();
            // Auto-commit is restored here only on success; on failure rollback restores it.
            connection.setAutoCommit(true);
        } catch (SQLException ex) {
            logger.severe(ex::getMessage);
            rollback(connection);
        }

        // These run even if the upsert failed; VACUUM then compacts the file after the deletions.
        deleteSamples(samples);
        vacuum();
    }

    /**
     * Example: with unit 1 and an element numbered 1, load returns the rows unconverted. Each
     * non-NaN value is then converted as if from system 2 to system 1 and saved, which rewrites
     * the stored numbers in place.
     */
    void reload(int unit) {
        // the other of the two unit systems
        var convertingUnit = (unit == 1) ? 2 : 1;
        var samples = load(unit);
        convertUnits(Arrays.asList(samples), convertingUnit, unit);
        save(samples);
    }

    private void deleteSamples(Sample[] samples) {
        var connection = getConnection();
        if (connection == null) {
            return;
        }

        var table = location.getTableName();
        var code = "DELETE FROM %s WHERE name = ? AND index_i = ? AND index_j = ?".formatted(table);

        // Commit is skipped when no sample was marked deleted, though auto-commit is still
        // switched back on below.
        boolean hasDeletions = false;

        try (var statement = connection.prepareStatement(code)) {
            connection.setAutoCommit(false);
            for (var sample : samples) {
                if (!sample.isDeleted() || !(sample.getBasin() instanceof Identifier id)) {
                    continue;
                }

                statement.setString(1, id.getName());
                statement.setInt(2, id.getFirstIndex());
                statement.setInt(3, id.getSecondIndex());
                statement.addBatch();
                hasDeletions = true;
            }

            if (hasDeletions) {
                statement.executeBatch();
                connection.commit();
            }

            connection.setAutoCommit(true);
        } catch (SQLException ex) {
            logger.severe(ex::getMessage);
            rollback(connection);
        }
    }

    /**
     * Reads one value per element by its Identifier; elements whose basin is not an Identifier are
     * passed as null and stay NaN. Stored values are in the element's unit system and are
     * converted unless that unit equals the requested one.
     */
    @Override
    public double[] getValues(ModelOption option, SpatialElement[] elements, ZonedDateTime dt, Unit<?> unit) {

        var values = readValues(option, Arrays.stream(elements)
        .map(SpatialElement::getBasin)
        .map(basin -> basin instanceof Identifier id ? id : null)
        .toArray(Identifier[]::new));

        var unitSystem = info.getNumber();
        var sampleUnit = converters.getUnit(option, unitSystem);
        if (sampleUnit.equals(unit)) {
            return values;
        }

        var converter = converterBetween(sampleUnit, unit);
        for (int i = 0; i < values.length; i++) {
            // Unlike convertUnits, this does not skip NaN entries but passes them through the
            // converter.
            values[i] = converter.convert(values[i]);
        }

        return values;
    }

    /**
     * The column name comes from the option's description and is formatted into the SQL, since
     * identifiers cannot be bound. Every row under this element's name is changed, and no explicit
     * transaction is opened.
     */
    void updateValue(ModelOption option, double value) {
        var connection = getConnection();
        if (connection == null) {
            return;
        }

        var table = location.getTableName();
        var name = info.getName();
        var column = option.getDescription();
        var code = "UPDATE %s SET %s = ? WHERE name = ?".formatted(table, column);

        try (var statement = connection.prepareStatement(code)) {
            statement.setDouble(1, value);
            statement.setString(2, name);
            statement.executeUpdate();
        } catch (SQLException ex) {
            logger.severe(ex::getMessage);
        }
    }

    /**
     * Removes every row under the given name in one transaction.
     */
    void deleteByName(String name) {
        var connection = getConnection();
        if (connection == null) {
            return;
        }

        var table = location.getTableName();
        var code = "DELETE FROM %s WHERE name = ?".formatted(table);

        try (var statement = connection.prepareStatement(code)) {
            connection.setAutoCommit(false);
            statement.setString(1, name);
            statement.executeUpdate();
            connection.commit();
            connection.setAutoCommit(true);
        } catch (SQLException ex) {
            logger.severe(ex::getMessage);
            rollback(connection);
        }
    }

    /**
     * This rolls back only if a transaction is open and always tries to restore auto-commit; each
     * step logs its own failure, so the second step runs even if the first fails.
     */
    private static void rollback(Connection connection) {
        try {
            if (!connection.getAutoCommit()) {
                connection.rollback();
            }
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, ex, ex::getMessage);
        }

        try {
            connection.setAutoCommit(true);
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, ex, ex::getMessage);
        }
    }

    /**
     * When the table is absent this returns null but leaves the connection open, so callers treat
     * a missing table like a missing file.
     */
    private Connection getConnection() {
        var connection = openConnection();
        if (connection == null) {
            return null;
        }

        var tableMissing = tableMissing(connection, location.getTableName());
        return tableMissing ? null : connection;
    }

    /**
     * The check without the lock returns an existing connection quickly; the file test keeps a
     * connection from being opened for a path with no existing file.
     */
    private Connection openConnection() {
        if (connection != null) {
            return connection;
        }

        var path = location.getPath();
        var file = Path.of(path);
        if (!Files.isRegularFile(file) || Files.notExists(file)) {
            return null;
        }

        // The second null check under the lock keeps concurrent callers from opening two
        // connections.
        synchronized (this) {
            if (connection == null) {
                var url = "jdbc:sqlite:" + path;
                var properties = new Properties();
                // A read-only copy passes an extra open_mode property and also marks the
                // connection read-only.
                if (readOnly) {
                    properties.setProperty("open_mode", "1");
                }

                try {
                    connection = DriverManager.getConnection(url, properties);
                    connection.setReadOnly(readOnly);
                } catch (SQLException ex) {
                    // On failure the field stays null, so this call and getConnection return null.
                    logger.log(Level.SEVERE, ex, ex::getMessage);
                }
            }

            if (!readOnly) {
                // This runs on each attempt to open, so a writable store's table exists before
                // getConnection checks for it.
                createTable();
            }
        }

        return connection;
    }

    private void createTable() {
        if (connection == null) {
            return;
        }

        var code = "CREATE TABLE IF NOT EXISTS " + location.getTableName() //
                   + " (" + schema.getColumnDefinitions() + ", PRIMARY KEY (" + schema.getPrimaryKey() + "))";

        try (var statement = connection.createStatement()) {
            statement.executeUpdate(code);
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, ex, ex::getMessage);
        }
    }

    /**
     * One prepared statement is executed again for each basin. Missing rows and NULLs stay NaN,
     * and any SQL error sets the whole result to NaN, values already read included.
     */
    private double[] readValues(ModelOption option, Identifier[] basins) {
        var values = new double[basins.length];
        Arrays.fill(values, Double.NaN);

        var connection = getConnection();
        if (connection == null) {
            return values;
        }

        var column = option.getDescription();
        var table = location.getTableName();
        var code = "SELECT %s FROM %s WHERE name = ? AND index_i = ? AND index_j = ?".formatted(column, table);
        try (var statement = connection.prepareStatement(code)) {
            for (int i = 0; i < basins.length; i++) {
                var basin = basins[i];
                if (basin == null) {
                    continue;
                }

                statement.setString(1, basin.getName());
                statement.setInt(2, basin.getFirstIndex());
                statement.setInt(3, basin.getSecondIndex());

                try (var resultSet = statement.executeQuery()) {
                    if (resultSet.next()) {
                        // Reading by column label works because the query selects only that
                        // column.
                        double value = resultSet.getDouble(column);
                        values[i] = resultSet.wasNull() ? Double.NaN : value;
                    }
                }
            }
        } catch (SQLException ex) {
            logger.severe(ex::getMessage);
            Arrays.fill(values, Double.NaN);
        }

        return values;
    }

    private void vacuum() {
        // openConnection is used here because vacuuming needs no table check.
        var connection = openConnection();
        if (connection == null) {
            return;
        }

        try (var statement = connection.createStatement()) {
            statement.execute("VACUUM");
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, ex, ex::getMessage);
        }
    }

    /**
     * Samples are converted in place; NaN values are skipped, and nothing happens when the systems
     * are equal or the list is empty.
     */
    private void convertUnits(List<Sample> samples, int from, int to) {
        if (from == to || samples.isEmpty()) {
            return;
        }

        var options = schema.getOptions();
        for (var option : options) {
            var converter = converters.getConverter(option, from, to);
            for (var sample : samples) {
                double value = sample.getValue(option);
                if (Double.isNaN(value)) {
                    continue;
                }

                sample.setValue(option, converter.convert(value));
            }
        }
    }

    /**
     * Incommensurable units are logged and fall back to an identity converter, so values are
     * returned unconverted.
     */
    private UnitConverter converterBetween(Unit<?> unit, Unit<?> other) {
        try {
            return unit.getConverterToAny(other);
        } catch (IncommensurableException ex) {
            logger.log(Level.SEVERE, ex, ex::getMessage);
            return AbstractUnit.ONE.getConverterTo(AbstractUnit.ONE);
        }
    }

    private static boolean tableMissing(Connection connection, String table) {
        try (var resultSet = connection.getMetaData().getTables(null, null, table, new String[]{"TABLE"})) {
            return !resultSet.next();
        } catch (SQLException ex) {
            logger.severe(ex::getMessage);
        }

        // A metadata error counts as a missing table, so getConnection returns null.
        return true;
    }
}
