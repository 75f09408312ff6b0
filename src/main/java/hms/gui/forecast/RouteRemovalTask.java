package hms.gui.forecast;

import hms.model.ElementType;

/**
 * A Task which does the real work for the DialogWindowBase. Removes the panels
 * of the route methods, as TypeRemovalTask does for their element type.
 */
class RouteRemovalTask extends TypeRemovalTask {

    RouteRemovalTask(DialogWindowBase dialog) {
        super(dialog, ElementType.CHANNEL_ROUTE);
    }
}
