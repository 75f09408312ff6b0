package hms.geo.elevation.io;

import hms.geo.elevation.ElevationRecord;
import hms.geo.reach.ReachStore;

import java.util.List;

/**
 * The elevation records a basin model's geometry file holds, read once when built.
 */
public class RecordRegistry
{
    private final List<ElevationRecord> records;

    RecordRegistry(RecordRegistryBuilder builder)
    {
        this.records = new ReachStore(builder.path).open().getRecords();
    }

    /**
     * @return a builder naming the file to read
     */
    public static RecordRegistryBuilder builder()
    {
        return new RecordRegistryBuilder();
    }

    /**
     * @return the records, one per reach
     */
    public List<ElevationRecord> getRecords()
    {
        return records;
    }
}
