package hms.model.met.temperature;

import hms.model.data.DataRecord;
import hms.model.data.ModifiedTracker;
import hms.model.data.TableSeriesBase;

/**
 * Follows the annual pattern of the time of the daily maximum of a MetSim method, so that a change
 * of the pattern's data reaches the method.
 */
class AnnualPatternSeries extends TableSeriesBase {

    /** The method whose pattern this is. */
    private final TemperatureDisaggregator method;

    /**
     * @param method the method whose pattern this is
     * @param source the pattern; it must be a data record
     */
    AnnualPatternSeries(TemperatureDisaggregator method, ModifiedTracker source) {
        super((DataRecord) source);
        this.method = method;
    }

    @Override
    public void onDataChanged() {
        method.fireDataChanged();
    }
}
