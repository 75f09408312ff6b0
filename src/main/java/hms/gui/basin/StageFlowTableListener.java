/*
 * Watches a PairedDataStore and refreshes the BoundaryConditionPanel's stage-flow table list
 * whenever a record of type STAGE_FLOW_TABLE is added, removed or renamed. Records of other table
 * types are ignored. All three callbacks share the same filter and refresh call, and detach clears
 * the panel reference.
 */
package hms.gui.basin;

import hms.model.data.DataAdapter;
import hms.model.data.DataRecord;
import hms.model.data.PairedDataStore;
import hms.model.data.grid.DataType;

import java.util.logging.Level;
import java.util.logging.Logger;

class StageFlowTableListener extends DataAdapter {

    /**
     * Set from the constructor's second argument. Once it is null, a matching record makes the
     * refresh call throw a NullPointerException, which is logged rather than propagated.
     */
    private BoundaryConditionPanel panel;

    public StageFlowTableListener(BoundaryConditionPanel seriesPanel, BoundaryConditionPanel model, PairedDataStore dataSource) {
        super(dataSource);
        this.panel = model;
    }

    @Override
    public void detach() {
        super.detach();
        this.panel = null;
    }

    @Override
    public void onRecordAdded(DataRecord dataRecord) {
        try {
            if (dataRecord.getTableType().equals(DataType.STAGE_FLOW_TABLE)) {
                panel.refreshStageFlowTable();
            }
        } catch (NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

    @Override
    public void onRecordRemoved(DataRecord dataRecord) {
        try {
            if (dataRecord.getTableType().equals(DataType.STAGE_FLOW_TABLE)) {
                panel.refreshStageFlowTable();
            }
        } catch (NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

    @Override
    public void onRecordRenamed(String oldName, DataRecord dataRecord) {
        try {
            if (dataRecord.getTableType().equals(DataType.STAGE_FLOW_TABLE)) {
                panel.refreshStageFlowTable();
            }
        } catch (NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }
}
