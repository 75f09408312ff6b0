package hms.model.basin;

import hms.model.data.gage.SeriesRecord;

/**
 * An entry for a gage series that a basin model reads.
 */
public class SeriesEntry extends BasinEntry {

    private final SeriesRecord record;

    /**
     * @param basin the holder of the model
     * @param record the gage series
     */
    public SeriesEntry(BasinProxy basin, SeriesRecord record) {
        super(basin);
        this.record = record;
    }

    @Override
    public String getName() {
        return record.getName();
    }
}
