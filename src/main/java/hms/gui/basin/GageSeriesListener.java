/*
 * Watches a GageManager and routes each gage add, remove or rename to the matching list refresh on
 * a BoundaryConditionPanel. All three callbacks share one dispatch: a record whose variable type
 * is STAGE_GAGE refreshes the stage list, FLOW_GAGE refreshes the flow list, and any other type is
 * ignored. The panel link is dropped on detach, after which a stage or flow callback ends in a
 * logged NullPointerException.
 */
package hms.gui.basin;

import hms.model.data.gage.GageManager;
import hms.model.data.gage.GageObserver;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Refreshes the stage or flow gage lists of the panel when gages are added, removed or renamed.
 */
class GageSeriesListener extends GageObserver {

    /**
     * Taken from the constructor's second argument; nulled by detach.
     */
    private BoundaryConditionPanel panel;

    public GageSeriesListener(BoundaryConditionPanel gageSeriesPanel, BoundaryConditionPanel model, GageManager gageManager) {
        super(gageManager);
        this.panel = model;
    }

    @Override
    public void detach() {
        super.detach();
        this.panel = null;
    }

    @Override
    public void onGageAdded(SeriesRecord seriesRecord) {
        try {
            if (seriesRecord.getVariableType().equals(GageType.STAGE_GAGE)) {
                panel.refreshStageGage();
            } else if (seriesRecord.getVariableType().equals(GageType.FLOW_GAGE)) {
                panel.refreshFlowGage();
            }
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }
    }

    @Override
    public void onGageRemoved(SeriesRecord seriesRecord) {
        try {
            if (seriesRecord.getVariableType().equals(GageType.STAGE_GAGE)) {
                panel.refreshStageGage();
            } else if (seriesRecord.getVariableType().equals(GageType.FLOW_GAGE)) {
                panel.refreshFlowGage();
            }
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }
    }

    @Override
    public void onGageRenamed(String oldName, SeriesRecord seriesRecord) {
        try {
            if (seriesRecord.getVariableType().equals(GageType.STAGE_GAGE)) {
                panel.refreshStageGage();
            } else if (seriesRecord.getVariableType().equals(GageType.FLOW_GAGE)) {
                panel.refreshFlowGage();
            }
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }
    }
}
