package hms.gui.forecast;

import hms.model.basin.BasinFilter;
import app.model.basin.loss.LossMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * A Task which does the real work for the ForecastAlternativeDialog. A panel is added
 * for each <code>LossMethod</code> category for which no panel already exists,
 * at the appropriate tab location.
 */
class LossAddTask implements Runnable {

    final ForecastAlternativeDialog dialog;

    LossAddTask(ForecastAlternativeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {

        // No panels to add without a link name.
        List<LossMethod> lossMethods = null;
        // The basin link name gates loss panels, and addPanel repeats the same check.
        String linkName = dialog.getAlternative().getBasinLinkName();

        if (linkName == null || linkName.length() < 1) {
            return;
        }

        lossMethods = BasinFilter.lossMethods(dialog.getSubbasins());

        List<LossMethod> missing = new ArrayList<>();

        // Missing methods are gathered before any add. addPanel queues its own task, so the new
        // panels join elementPanels only after this task has ended.
        for (int i = 0; i < lossMethods.size(); i++) {
            boolean has = false;
            LossMethod method = lossMethods.get(i);

            for (int j = 0; j < dialog.elementPanels.size(); j++) {
                ElementPanel panel = dialog.elementPanels.get(j);

                // This matches the exact category. None or unspecified methods may be gathered
                // here, but addPanel skips them.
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
            LossMethod lossMethod = missing.get(i);
            dialog.addPanel(lossMethod);
        }
    }
}
