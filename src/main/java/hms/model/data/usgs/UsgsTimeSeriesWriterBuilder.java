/*
 * Collects the gages and start time for a UsgsTimeSeriesWriter; build warns on an empty gage set
 * but still returns a writer.
 */
package hms.model.data.usgs;

import hms.model.data.gage.SeriesRecord;

import java.time.ZonedDateTime;
import java.util.HashSet;
import java.util.Set;

/**
 * {@link UsgsTimeSeriesWriter} builder.
 *
 */
public class UsgsTimeSeriesWriterBuilder {

    /**
     * Defaults to empty; withGages stores the caller's set as given, the writer copies it when
     * built, and a null set fails at build.
     */
    Set<SeriesRecord> gages = new HashSet<>();
    ZonedDateTime startTime;
    ZonedDateTime endTime;
    String apiKey;

    public UsgsTimeSeriesWriterBuilder withGages(Set<SeriesRecord> gages) {
        this.gages = gages;
        return this;
    }

    public UsgsTimeSeriesWriterBuilder withStartTime(ZonedDateTime startTime) {
        this.startTime = startTime;
        return this;
    }

    public UsgsTimeSeriesWriter build() {
        if (this.gages.isEmpty()) {
            UsgsTimeSeriesWriter.logger.warning("No gages provided");
        }
        return new UsgsTimeSeriesWriter(this);
    }

}
