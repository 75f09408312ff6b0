/*
 * Observes a series record and resets the held SedimentDiversionMethod when the record's name or
 * part B changes or the record is reset.
 */
package hms.model.basin.diverter;

public class BasinModelListener extends
                                hms.model.data.gage.SeriesObserver {

    private SedimentDiversionMethod basin;

    public BasinModelListener(SedimentDiversionMethod owner,
                              SedimentDiversionMethod c,
                              hms.model.data.gage.SeriesRecord r) {
        super(r);
        this.basin = c;
    }

    @Override
    public void detach() {
        super.detach();
        // Clearing the method after the parent detaches drops this observer's link to it.
        basin = null;
    }

    @Override
    public void onNameChanged2(String s) {
        basin.reset();
    }

    @Override
    public void onPartBChanged(String s) {
        basin.reset();
    }

    @Override
    public void onReset() {
        basin.reset();
    }
}
