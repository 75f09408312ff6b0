package hms.gui.basin;

import hms.model.data.DataAdapter;
import hms.model.data.DataRecord;
import hms.model.data.PairedDataStore;
import hms.model.data.grid.DataType;

/**
 * Follows the project's paired data for the options panel: an added, removed or changed
 * elevation-discharge table fills that list again.
 */
class OptionsPairedDataListener extends DataAdapter {

    /** The panel updated; null once disposed. */
    private ElementOptionsPanel panel;

    /**
     * @param source unused
     * @param panel  the panel updated
     * @param data   the paired data listened to
     */
    OptionsPairedDataListener(ElementOptionsPanel source, ElementOptionsPanel panel, PairedDataStore data) {
        super(data);
        this.panel = panel;
    }

    @Override
    public void dispose() {
        super.dispose();
        panel = null;
    }

    private void refresh(DataRecord record) {
        if (panel != null && record != null && DataType.STAGE_FLOW_TABLE.equals(record.getType())) {
            panel.refreshEdfList();
        }
    }

    @Override
    public void onTableAdded(DataRecord record) {
        refresh(record);
    }

    @Override
    public void onTableRemoved(DataRecord record) {
        refresh(record);
    }

    @Override
    public void onTableChanged(String oldName, DataRecord record) {
        refresh(record);
    }
}
