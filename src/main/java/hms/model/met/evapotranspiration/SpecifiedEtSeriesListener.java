package hms.model.met.evapotranspiration;

import hms.model.data.gage.SeriesObserver;
import hms.model.data.gage.SeriesRecord;

/**
 * Class to recompute the evapotranspiration time series when the data source changes.
 */
class SpecifiedEtSeriesListener extends SeriesObserver {

    /**
     * Set at construction and cleared by detach; every callback calls through it.
     */
    private SpecifiedEtMethod owner;


    /**
     * Create a listener attached to the parameter.
     * 
     * @param parent The method to notify.
     * @param subject The series to listen to.
     */
    public SpecifiedEtSeriesListener(SpecifiedEtMethod parent, SeriesRecord subject) {
        super(subject);
        owner = parent;
    }


    /**
     * Detach from the series and the parent.
     */
    @Override
    public void detach() {

        // Detaches from the series before dropping the owner reference.
        super.detach();
        owner = null;
    }


    /**
     * Trigger a data update on behalf of the objects that may depend on the changed series.
     * 
     * @param value The series name broadcast by the source.
     */
    @Override
    public void onNameChanged2(String value) {

        // Renames, path-part changes and resets all lead to the same notification; the value
        // passed in is not used.
        owner.notifyDataChanged();
    }


    /**
     * Trigger a data update on behalf of the objects that may depend on the changed series.
     * 
     * @param value The series name broadcast by the source.
     */
    @Override
    public void onPartBChanged(String value) {

        owner.notifyDataChanged();
    }


    /**
     * Trigger a data update on behalf of the objects that may depend on the changed series.
     */
    @Override
    public void onReset() {
        owner.notifyDataChanged();
    }

}
