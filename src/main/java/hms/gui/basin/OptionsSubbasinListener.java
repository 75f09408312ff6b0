package hms.gui.basin;

import hms.ParameterValue;
import hms.model.basin.ElementAdapter;
import hms.model.basin.Subbasin;

/**
 * Follows a subbasin for the options panel: a changed value shows its ratio again, and a new
 * snow water equivalent gage is selected.
 */
class OptionsSubbasinListener extends ElementAdapter {

    /** The panel updated; null once disposed. */
    private ElementOptionsPanel panel;

    /**
     * @param source   unused
     * @param panel    the panel updated
     * @param subbasin the subbasin listened to
     */
    OptionsSubbasinListener(ElementOptionsPanel source, ElementOptionsPanel panel, Subbasin subbasin) {
        super(subbasin);
        this.panel = panel;
    }

    @Override
    public void dispose() {
        super.dispose();
        panel = null;
    }

    @Override
    public void parameterChanged(ParameterValue value) {
        if (panel != null) {
            panel.updateRatio();
        }
    }

    @Override
    public void sweGageChanged(String name) {
        if (panel != null) {
            panel.selectSwe(false);
        }
    }
}
