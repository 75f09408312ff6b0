package hms.gui.basin;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The <code>DataModelForwarder</code> class handles the forwarding of events from the
 * data model to the data panel.
 * @see hms.model.data.DataAdapter
 *
 *
 */
class DataModelForwarder extends hms.model.data.DataAdapter {
    /**
     * Forwards data store changes to the panel, acting only on percent tables, which make up the
     * progression curve list.
     */
    private DamBreakPanel elp;

    /**
     * Constructs a <code>DataModelForwarder</code> with a data panel to forward events to and a
     * receptor in the data store.
     * @param elp The panel to notify.
     * @param s The source data set to get data info from.
     */
    public DataModelForwarder(DamBreakPanel elp, hms.model.data.PairedDataStore s) {
        // The superclass receives the source so the adapter can register with it. dispose clears
        // the panel reference afterward.
        super(s);
        this.elp = elp;
    }

    /**
     * A public destructor to release resources.
     */
    @Override
    public void dispose() {
        super.dispose();
        this.elp = null;
    }

    /**
     * Handles event notifications from the data store.
     * 
     * @param e The data record added.
     */
    @Override
    public void dataAdded(hms.model.data.DataRecord e) {
        try {
            // Records of any other type are ignored. A null record, a null type or a panel cleared
            // by dispose ends in a logged NullPointerException.
            if (e.getDataType().equals(hms.model.data.grid.DataType.PERCENT_TABLE)) {
                elp.refreshProgressionCurveList();
            }
        } catch (NullPointerException ignored) {
            Logger.getAnonymousLogger().log(Level.WARNING, ignored, ignored::getMessage);
        }
    }

    /**
     * Handles event notifications from the data store.
     *
     * @param e The data record removed.
     */
    @Override
    public void dataRemoved(hms.model.data.DataRecord e) {
        try {
            if (e.getDataType().equals(hms.model.data.grid.DataType.PERCENT_TABLE)) {
                // A removed percent table must leave the list, so the whole list is rebuilt.
                elp.refreshProgressionCurveList();
            }
        } catch (NullPointerException ignored) {
            Logger.getAnonymousLogger().log(Level.WARNING, ignored, ignored::getMessage);
        }
    }

    /**
     * Handles event notifications from the data store.
     *
     * @param s The old id of the data record.
     * @param e The data record.
     */
    @Override
    public void dataRenamed(String s, hms.model.data.DataRecord e) {
        try {
            // A rename changes the listed name, so the list is rebuilt. The old id in s is not
            // needed for that.
            if (e.getDataType().equals(hms.model.data.grid.DataType.PERCENT_TABLE)) {
                elp.refreshProgressionCurveList();
            }
        } catch (NullPointerException ignored) {
            Logger.getAnonymousLogger().log(Level.WARNING, ignored, ignored::getMessage);
        }
    }
}
