package hms.gui.basin;

import hms.ParameterValue;
import hms.model.basin.BasinElement;
import hms.model.basin.ElementAdapter;

/**
 * Follows the element for the options panel: a new name, and changed values or observed gages, show
 * in the panel.
 */
class OptionsElementListener extends ElementAdapter {

    /** The panel updated; null once disposed. */
    private ElementOptionsPanel panel;

    /**
     * @param source  unused
     * @param panel   the panel updated
     * @param element the element listened to
     */
    OptionsElementListener(ElementOptionsPanel source, ElementOptionsPanel panel, BasinElement element) {
        super(element);
        this.panel = panel;
    }

    @Override
    public void dispose() {
        super.dispose();
        panel = null;
    }

    @Override
    public void onNameChanged(String oldName, String newName) {
        if (panel != null) {
            panel.updateElementName(newName);
        }
    }

    @Override
    public void parameterChanged(ParameterValue value) {
        if (panel != null) {
            panel.updateRatio();
            panel.updateReferenceValues();
        }
    }

    @Override
    public void valueChanged(String value, String remark) {
        if (panel != null) {
            panel.refresh();
        }
    }
}
