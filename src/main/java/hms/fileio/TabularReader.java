package hms.fileio;

import java.util.List;

/**
 * Abstract reader of tabular files.
 */
public abstract class TabularReader {
    /**
     * Concrete readers are created only by TabularReaderBuilder, which picks the class from the
     * path suffix.
     */
    String path;
    final String sourceName;

    TabularReader(TabularReaderBuilder builder){
        this.path = builder.path;
        this.sourceName = builder.sourceName;
    }

    public static TabularReaderBuilder builder() {
        return new TabularReaderBuilder();
    }

    /**
     * Reads the records of the file.
     */
    public abstract List<AttributeRecord> readRecords();
}
