package hms.gui.forecast;

import hms.model.basin.BasinFilter;
import hms.model.basin.RouteMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * A Task which does the real work for the ForecastAlternativeDialog. A panel is added
 * for each <code>RouteMethod</code> category of the reaches for which no panel
 * already exists, at the appropriate tab location.
 */
class RouteAddTask implements Runnable {

    final ForecastAlternativeDialog dialog;

    RouteAddTask(ForecastAlternativeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {

        // The grid link name gates route panels, as it does in build and addPanel.
        String linkName = dialog.getAlternative().getGridLinkName();
        if (linkName == null || linkName.isEmpty()) {
            return;
        }

        List<RouteMethod> missing = new ArrayList<>();
        for (RouteMethod method : BasinFilter.routeMethods(dialog.getReaches())) {
            boolean has = false;
            for (ElementPanel panel : dialog.elementPanels) {
                if (panel.getCategory().equals(method)) {
                    has = true;
                    break;
                }
            }
            if (!has) {
                missing.add(method);
            }
        }

        // addPanel queues its own task, so the panels join elementPanels after this one ends.
        for (RouteMethod method : missing) {
            dialog.addPanel(method);
        }
    }
}
