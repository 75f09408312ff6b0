package hms.geo.elevation.io;

/**
 * Names the geometry file a {@link RecordRegistry} reads.
 */
public class RecordRegistryBuilder
{
    String path;

    /** @param path the geometry file of a basin model @return this builder */
    public RecordRegistryBuilder setFilePath(String path)
    {
        this.path = path;
        return this;
    }

    /**
     * @return the records of the file
     */
    public RecordRegistry build()
    {
        return new RecordRegistry(this);
    }
}
