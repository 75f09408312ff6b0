package hms.gui.forecast;

import hms.model.CategoryType;

/**
 * A Task which does the real work for the ForecastAlternativeDialog. Removes the panel
 * corresponding to a given category value.
 */
class CategoryRemovalTask implements Runnable {

    final CategoryType category;
    final ForecastAlternativeDialog dialog;

    CategoryRemovalTask(ForecastAlternativeDialog dialog, CategoryType category) {

        this.dialog = dialog;
        this.category = category;
    }

    @Override
    public void run() {

        // Remove the first panel whose category matches.
        for (int i = 0; i < dialog.elementPanels.size(); i++) {
            ElementPanel panel = dialog.elementPanels.get(i);

            // The category does not match.
            if (!panel.getCategory().equals(category)) {
                continue;
            }

            // The panel leaves the tabs and the list before it is disposed.
            dialog.tabs.remove(panel);
            dialog.elementPanels.remove(panel);
            panel.dispose();

            break;
        }

        // Close the dialog when no element panels remain.
        if (dialog.elementPanels.size() < 1) {
            dialog.close(false);
        }
    }
}
