package hms.gui.forecast;

import hms.model.ElementType;

/**
 * A Task which does the real work for the ForecastAlternativeDialog. Removes the panels
 * of the loss methods, as TypeRemovalTask does for their element type.
 */
class LossRemovalTask extends TypeRemovalTask {

    LossRemovalTask(ForecastAlternativeDialog dialog) {
        super(dialog, ElementType.LOSS_RATE);
    }
}
