package hms.gui.forecast;

import hms.model.ElementType;

/**
 * A Task which does the real work for the ForecastAlternativeDialog. Removes the panels
 * of the route methods, as TypeRemovalTask does for their element type.
 */
class RouteRemovalTask extends TypeRemovalTask {

    RouteRemovalTask(ForecastAlternativeDialog dialog) {
        super(dialog, ElementType.CHANNEL_ROUTE);
    }
}
