package hms.gui.forecast;

import hms.model.basin.BasinFilter;
import hms.model.basin.transform.TransformMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * A Task which does the real work for the ForecastAlternativeDialog. A panel is added
 * for each <code>TransformMethod</code> category for which no panel already
 * exists, at the appropriate tab location.
 */
class TransformAddTask implements Runnable {

    final ForecastAlternativeDialog dialog;

    TransformAddTask(ForecastAlternativeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {

        // No panels to add without a link name.
        List<TransformMethod> transformMethods = null;
        // The meteorology link name gates transform panels, and addPanel repeats the same check.
        String meteorologyMethod = dialog.getAlternative().getMeteorologyLinkName();

        if (meteorologyMethod == null || meteorologyMethod.length() < 1) {
            return;
        }

        transformMethods = BasinFilter.transformMethods(dialog.getSubbasins());

        List<TransformMethod> missing = new ArrayList<>();

        // Missing methods are gathered before any add. addPanel queues its own task, so the new
        // panels join elementPanels only after this task has ended.
        for (int i = 0; i < transformMethods.size(); i++) {
            boolean has = false;
            TransformMethod method = transformMethods.get(i);

            for (int j = 0; j < dialog.elementPanels.size(); j++) {
                ElementPanel panel = dialog.elementPanels.get(j);

                // This matches the exact category. None or unspecified transform methods may be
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
            TransformMethod transformMethod = missing.get(i);
            dialog.addPanel(transformMethod);
        }
    }
}
