package hms.gui.basin;

import hms.ParameterValue;
import hms.model.basin.baseflow.BaseflowAdapter;
import hms.model.basin.baseflow.RecessionBaseflow;

/**
 * Keeps the recession baseflow panel in step with its baseflow: each changed value is shown again
 * in its field, and a new initial or threshold type also relabels its row.
 */
class Validator extends BaseflowAdapter {

    /** The panel updated; null once disposed. */
    private RecessionBaseflowPanel panel;

    /**
     * @param source   unused
     * @param panel    the panel updated
     * @param baseflow the baseflow listened to
     */
    Validator(RecessionBaseflowPanel source, RecessionBaseflowPanel panel, RecessionBaseflow baseflow) {
        super(baseflow);
        this.panel = panel;
    }

    /**
     * Stops listening and lets go of the panel.
     */
    void dispose() {
        detach();
        panel = null;
    }

    /** The threshold changed between a flow and a ratio to peak. */
    @Override
    public void onStart() {
        if (panel != null) {
            panel.updateThreshold(false);
            panel.updateThresholdLabel();
        }
    }

    /** The initial baseflow changed between a flow and a flow per area. */
    @Override
    public void onStop() {
        if (panel != null) {
            panel.updateInitType(false);
            panel.updateInitLabel();
        }
    }

    /** The initial baseflow changed. */
    @Override
    public void onRemove(ParameterValue value) {
        if (panel != null) {
            panel.updateInitType(false);
        }
    }

    /** The initial flow ratio changed. */
    @Override
    public void onUpdate(ParameterValue value) {
        if (panel != null) {
            panel.updateInitType(false);
        }
    }

    /** The threshold flow changed. */
    @Override
    public void onRefresh(ParameterValue value) {
        if (panel != null) {
            panel.updateThreshold(false);
        }
    }

    /** The threshold ratio to peak changed. */
    @Override
    public void onInsert(ParameterValue value) {
        if (panel != null) {
            panel.updateThreshold(false);
        }
    }

    /** The recession constant changed. */
    @Override
    public void onSelect(ParameterValue value) {
        if (panel != null) {
            panel.updateConstant();
        }
    }
}
