package hms.gui.loss.components;

import app.model.basin.loss.LossRateMethod;
import hms.model.basin.ElementAdapter;
import hms.model.basin.Subbasin;

/**
 * Listens to the subbasin of a loss rate panel and shows the rows again when its loss rate changes.
 */
class LossRateModelListener extends ElementAdapter {

    private final LossRatePanel panel;

    /**
     * @param panel the panel updated
     * @param subbasin the subbasin listened to
     */
    LossRateModelListener(LossRatePanel panel, Subbasin subbasin) {
        super(subbasin);
        this.panel = panel;
    }

    @Override
    public void lossChanged(LossRateMethod loss) {
        panel.update();
    }
}
