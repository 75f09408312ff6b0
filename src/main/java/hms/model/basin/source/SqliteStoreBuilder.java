package hms.model.basin.source;

import hms.model.ModelElement;
import hms.model.data.database.DatabaseLocation;
import hms.sample.SampleSchema;

/**
 * Collects the parts of a {@link SqliteStore}: the element it serves, the database location, the schema
 * of its samples and the unit converters.
 */
public class SqliteStoreBuilder {

    ModelElement info;
    DatabaseLocation location;
    SampleSchema schema;
    UnitConverters converters;

    /**
     * @param info the element served
     * @return this builder
     */
    public SqliteStoreBuilder info(ModelElement info) {
        this.info = info;
        return this;
    }

    /**
     * @param location the database location
     * @return this builder
     */
    public SqliteStoreBuilder location(DatabaseLocation location) {
        this.location = location;
        return this;
    }

    /**
     * @param schema the schema of the samples
     * @return this builder
     */
    public SqliteStoreBuilder schema(SampleSchema schema) {
        this.schema = schema;
        return this;
    }

    /**
     * @param converters the unit converters
     * @return this builder
     */
    public SqliteStoreBuilder converters(UnitConverters converters) {
        this.converters = converters;
        return this;
    }

    /**
     * @return the SqliteStore of the collected parts
     */
    public SqliteStore build() {
        return new SqliteStore(this);
    }
}
