/*
 * Collects the path and source name, then picks a reader implementation from the file extension.
 */
package hms.fileio;

/**
 * Builds a TabularReader
 */
public class TabularReaderBuilder {
    String path;
    String sourceName;

    public TabularReaderBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    public TabularReaderBuilder setSourceName(String sourceName) {
        this.sourceName = sourceName;
        return this;
    }

    public TabularReader build() {
        // The whole path must match, case-insensitively: "data.CSV" gives a CsvSource, while
        // "data.csv.bak" is rejected, and a path that was never set fails here.
        if(this.path.matches("(?i).*\\.(csv|txt)")){
            return new CsvSource(this);
        } else {
            throw new IllegalArgumentException("The specified file read format is not currently supported.");
        }
    }
}
