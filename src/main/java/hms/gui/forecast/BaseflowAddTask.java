package hms.gui.forecast;

import hms.model.basin.BasinFilter;
import hms.model.basin.baseflow.BaseflowMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * A Task which does the real work for the ForecastAlternativeDialog. A panel is added
 * for each <code>BaseflowMethod</code> category for which no panel already
 * exists, at the appropriate tab location.
 */
class BaseflowAddTask implements Runnable {

    final ForecastAlternativeDialog dialog;

    BaseflowAddTask(ForecastAlternativeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {

        // No panels to add without a baseflow zone.
        List<BaseflowMethod> baseflowMethods = null;
        // The baseflow zone gates baseflow panels, and addPanel repeats the same check.
        String baseflowZone = dialog.getAlternative().getBaseflowZone();

        if (baseflowZone == null || baseflowZone.length() < 1) {
            return;
        }

        baseflowMethods = BasinFilter.baseflowMethods(dialog.getSubbasins());

        List<BaseflowMethod> missing = new ArrayList<>();

        // Missing methods are gathered before any add. addPanel queues its own task, so the new
        // panels join elementPanels only after this task has ended.
        for (int i = 0; i < baseflowMethods.size(); i++) {
            boolean has = false;
            BaseflowMethod method = baseflowMethods.get(i);

            for (int j = 0; j < dialog.elementPanels.size(); j++) {
                ElementPanel panel = dialog.elementPanels.get(j);

                // This matches the exact category. None or unspecified baseflow methods may be
                // gathered here, but addPanel skips them.
                if (panel.getCategory().equals(method)) {
                    has = true;
                    break;
                }
            }

            // If no panel is found which has the method as a category, add it:
            if (!has) {
                missing.add(method);
            }
        }

        for (int i = 0; i < missing.size(); i++) {
            BaseflowMethod baseflowMethod = missing.get(i);
            dialog.addPanel(baseflowMethod);
        }
    }
}
