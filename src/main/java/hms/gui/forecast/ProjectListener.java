package hms.gui.forecast;

import hms.model.data.DataStore;
import hms.model.forecast.ForecastAlternative;
import hms.model.forecast.ForecastObserver;

/**
 * Listens to the forecast alternatives of the open project for the ForecastAlternativeDialog:
 * the dialog closes when its alternative is removed, and its title follows a
 * rename.
 */
class ProjectListener extends ForecastObserver {

    final ForecastAlternativeDialog owner;
    final ForecastAlternativeDialog controller;

    ProjectListener(ForecastAlternativeDialog owner, ForecastAlternativeDialog controller) {
        super(DataStore.getProject().getForecastManager());
        this.owner = owner;
        this.controller = controller;
    }

    /**
     * Stops listening.
     */
    void dispose() {
        detach();
    }

    @Override
    public void onAlternativeRemoving(ForecastAlternative alternative) {
        // The dialog can't outlive its alternative; there are no changes left to apply.
        if (alternative == owner.getAlternative()) {
            controller.close(false);
        }
    }

    @Override
    public void onAlternativeRenamed(ForecastAlternative alternative, String oldName) {
        if (alternative == owner.getAlternative()) {
            controller.updateTitle();
        }
    }
}
