package hms.model.basin.reservoir;

import hms.model.data.gage.SeriesRecord;

/**
 * Holds the percent gage that scales a sediment method's inflow, until the method lets it go.
 */
public class PercentGage {

    private SeriesRecord gage;

    /**
     * @param method the method that reads the gage
     * @param gage the gage's record
     */
    public PercentGage(LossMethod method, SeriesRecord gage) {
        this.gage = gage;
    }

    /** @return the gage's record; null once disposed */
    public SeriesRecord getGage() {
        return gage;
    }

    /**
     * Lets the record go.
     */
    public void dispose() {
        gage = null;
    }
}
