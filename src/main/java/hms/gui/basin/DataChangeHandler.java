/*
 * Keeps a unit hydrograph panel in step with a paired data store by turning each record add,
 * remove or rename into a panel refresh chosen by record type. Probability distribution records
 * refresh the distribution list and then its selection, parameter value records refresh the
 * parameter values, and records of any other type are ignored. The listener stays attached to the
 * store until dispose detaches it and drops the panel.
 */
package hms.gui.basin;

import java.util.logging.Level;

import hms.model.data.DataAdapter;
import hms.model.data.DataRecord;
import hms.model.data.PairedDataStore;
import hms.model.data.grid.DataType;

/**
 * Forwards data store changes to a unit hydrograph panel.
 */
class DataChangeHandler extends DataAdapter {

    private UnitHydroPanel panel;

    public DataChangeHandler(UnitHydroPanel panel, PairedDataStore dataSource, UnitHydroPanel holder) {
        super(dataSource);
        // The panel notified is the holder argument; the first parameter is not stored.
        this.panel = holder;
    }

    /**
     * Removes the subordinate listener from its base source and releases it's
     * reference.
     */
    @Override
    public void dispose() {
        super.dispose();
        // Once this is cleared, a later event dereferences the null panel and lands in the catch,
        // where it is logged as severe instead of propagating to the store.
        panel = null;
    }

    @Override
    public void recordAdded(DataRecord dSR) {
        try {
            if (dSR.getType().equals(DataType.PROBABILITY_DISTRIBUTION)) {
                panel.refreshDistributionList(false);
                panel.refreshDistributionSelection(false);
            }
            else if (dSR.getType().equals(DataType.PARAMETER_VALUE)) {
                panel.refreshParameterValues();
            }

        } catch (NullPointerException ex) {
            UnitHydroPanel.logger.log(Level.SEVERE, ex, ex::getMessage);
        }
    }

    @Override
    public void recordRemoved(DataRecord dSR) {
        try {
            if (dSR.getType().equals(DataType.PROBABILITY_DISTRIBUTION)) {
                panel.refreshDistributionList(false);
                panel.refreshDistributionSelection(false);
            }
            else if (dSR.getType().equals(DataType.PARAMETER_VALUE)) {
                panel.refreshParameterValues();
            }
        } catch (NullPointerException ex) {
            UnitHydroPanel.logger.log(Level.SEVERE, ex, ex::getMessage);
        }
    }

    @Override
    public void recordRenamed(String old, DataRecord nDSR) {
        // Only the renamed record's type decides the refresh; the old name is not used.
        try {
            if (nDSR.getType().equals(DataType.PROBABILITY_DISTRIBUTION)) {
                panel.refreshDistributionList(false);
                panel.refreshDistributionSelection(false);
            }
            else if (nDSR.getType().equals(DataType.PARAMETER_VALUE)) {
                panel.refreshParameterValues();
            }
        } catch (NullPointerException ex) {
            UnitHydroPanel.logger.log(Level.SEVERE, ex, ex::getMessage);
        }
    }
}
