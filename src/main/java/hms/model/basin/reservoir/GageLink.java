package hms.model.basin.reservoir;

import hms.model.data.gage.SeriesRecord;

/**
 * Holds the gage record that a route reads its outflow from, until the route lets it go.
 */
public class GageLink {

    private SeriesRecord record;

    /**
     * @param route the route that reads the gage
     * @param record the gage's record
     */
    public GageLink(BaseRoute route, SeriesRecord record) {
        this.record = record;
    }

    /**
     * @return the gage's record; null once closed
     */
    public SeriesRecord getRecord() {
        return record;
    }

    /**
     * Lets the record go.
     */
    public void close() {
        record = null;
    }
}
