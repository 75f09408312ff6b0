package hms.gui.basin;

import hms.ParameterValue;
import hms.model.basin.ElementAdapter;
import hms.model.basin.SourceElement;

/**
 * Follows a source for the options panel: a changed value shows its ratio again.
 */
class OptionsSourceListener extends ElementAdapter {

    /** The panel updated; null once disposed. */
    private ElementOptionsPanel panel;

    /**
     * @param source  unused
     * @param panel   the panel updated
     * @param element the source listened to
     */
    OptionsSourceListener(ElementOptionsPanel source, ElementOptionsPanel panel, SourceElement element) {
        super(element);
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
}
