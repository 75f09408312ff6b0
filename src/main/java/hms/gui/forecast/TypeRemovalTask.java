package hms.gui.forecast;

import hms.model.ElementType;

import java.util.ArrayList;
import java.util.List;

/**
 * A Task which does the real work for the ForecastAlternativeDialog. Removes panels
 * corresponding to a given element type.
 */
class TypeRemovalTask implements Runnable {

    final ElementType type;
    final ForecastAlternativeDialog dialog;

    TypeRemovalTask(ForecastAlternativeDialog dialog, ElementType type) {

        this.dialog = dialog;
        this.type = type;
    }

    @Override
    public void run() {

        // Remove every panel of the element type, iterating over a copy.
        List<ElementPanel> panels = new ArrayList<>(dialog.elementPanels);
        // The loop iterates over a copy because matching panels are removed from elementPanels
        // inside it.
        for (int i = 0; i < panels.size(); i++) {
            ElementPanel panel = panels.get(i);

            // The element type does not match.
            if (!panel.getCategory().getElementType().equals(type)) {
                continue;
            }

            dialog.tabs.remove(panel);
            dialog.elementPanels.remove(panel);
            panel.dispose();
        }

        // Close the dialog when no panels remain.
        if (dialog.elementPanels.size() < 1
                && dialog.lossRatePanel == null
                && dialog.initialBaseflowPanel == null
                && dialog.reservoirsPanel == null) {
            // Closing also requires all three fixed panel fields to be null, and init sets all
            // three. close(false) skips the unapplied-changes prompt.
            dialog.close(false);
        }
    }
}
