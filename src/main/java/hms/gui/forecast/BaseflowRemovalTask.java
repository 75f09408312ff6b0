package hms.gui.forecast;

import hms.model.ElementType;

/**
 * A Task which does the real work for the ForecastAlternativeDialog. Removes the panels
 * of the baseflow methods, as TypeRemovalTask does for their element type.
 */
class BaseflowRemovalTask extends TypeRemovalTask {

    BaseflowRemovalTask(ForecastAlternativeDialog dialog) {
        super(dialog, ElementType.BASEFLOW);
    }
}
