package hms.gui.forecast;

import hms.model.ElementType;

/**
 * A Task which does the real work for the ForecastAlternativeDialog. Removes the panels
 * of the transform methods, as TypeRemovalTask does for their element type.
 */
class TransformRemovalTask extends TypeRemovalTask {

    TransformRemovalTask(ForecastAlternativeDialog dialog) {
        super(dialog, ElementType.TRANSFORM);
    }
}
