/*
 * Watches a PairedDataStore and refreshes the controller's paired-data tables when a record of one
 * of five table kinds is added or changed: storage-outflow, elevation-storage, elevation-area,
 * stage-flow and elevation-width. Records of any other kind are ignored. Both handlers apply the
 * same test, so a kind added to one list must also be added to the other.
 */
package hms.gui.workspace;

import hms.model.data.DataAdapter;
import hms.model.data.grid.DataType;
import hms.model.data.DataRecord;
import hms.model.data.PairedDataStore;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Subscribe to {@link DataRecord} change events.
 */
class DataTableAdapter extends DataAdapter {

    private MainFrameController controller;

    /**
     * Subscribe to {@link DataRecord} change notifications so that the
     * controller refreshes whenever a table record changes.
     *
     * @param controller
     * @param dataSource
     */
    DataTableAdapter(MainFrameController controller,
            PairedDataStore dataSource) {
        super(dataSource);
        this.controller = controller;
    }

    /**
     * Release references before setting out of scope.
     */
    @Override
    public void release() {
        super.release();
        this.controller = null;
    }

    @Override
    public void recordAdded(DataRecord dataRecord) {
        try {
            // The test calls kind() up to five times and stops at the first match. A null record
            // or a null kind, like a released controller, throws a NullPointerException that is
            // caught and logged as a warning.
            if (dataRecord.kind().equals(DataType.STORAGE_OUTFLOW_TABLE)
                    || dataRecord.kind().equals(DataType.ELEVATION_STORAGE_TABLE)
                    || dataRecord.kind().equals(DataType.ELEVATION_AREA_TABLE)
                    || dataRecord.kind().equals(DataType.STAGE_FLOW_TABLE)
                    || dataRecord.kind().equals(DataType.ELEVATION_WIDTH_TABLE)) {
                this.controller.refreshPairedDataTables();
            }
        } catch (NullPointerException npe) {
            Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
        }
    }

    @Override
    public void recordChanged(DataRecord dataRecord) {
        try {
            // Tests the same five kinds as recordAdded.
            if (dataRecord.kind().equals(DataType.STORAGE_OUTFLOW_TABLE)
                    || dataRecord.kind().equals(DataType.ELEVATION_STORAGE_TABLE)
                    || dataRecord.kind().equals(DataType.ELEVATION_AREA_TABLE)
                    || dataRecord.kind().equals(DataType.STAGE_FLOW_TABLE)
                    || dataRecord.kind().equals(DataType.ELEVATION_WIDTH_TABLE)) {
                this.controller.refreshPairedDataTables();
            }
        } catch (NullPointerException npe) {
            Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
        }
    }
}
