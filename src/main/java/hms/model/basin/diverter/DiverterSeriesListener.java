/*
 * Forwards changes of a series record to a flow diversion method: each of the three overridden
 * callbacks asks the method to refresh its basin element.
 */
package hms.model.basin.diverter;

import hms.model.data.gage.SeriesObserver;
import hms.model.data.gage.SeriesRecord;

public class DiverterSeriesListener extends SeriesObserver {
    private FlowDiversionMethod diverter;

    public DiverterSeriesListener(final FlowDiversionMethod diverter, final SeriesRecord sr) {
        super(sr);
        this.diverter = diverter;
    }

    @Override
    public void detach() {
        // The superclass detaches first; no callback may arrive after this, since each one
        // dereferences the cleared diverter.
        super.detach();
        this.diverter = null;
    }

    @Override
    public void onNameChanged2(final String name) {
        this.diverter.refreshBasin();
    }

    @Override
    public void onPartBChanged(final String name) {
        this.diverter.refreshBasin();
    }

    @Override
    public void onReset() {
        this.diverter.refreshBasin();
    }
}
