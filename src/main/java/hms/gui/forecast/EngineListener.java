package hms.gui.forecast;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

/**
 * Listens to the program's projects for the ForecastAlternativeDialog: the dialog
 * closes, without asking about unapplied changes, when the project closes.
 */
class EngineListener extends ProjectObserver {

    final ForecastAlternativeDialog owner;
    final ForecastAlternativeDialog controller;

    EngineListener(ForecastAlternativeDialog owner, ForecastAlternativeDialog controller, ProjectManager engine) {
        super(engine);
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
    public void onProjectClosing(Project project) {
        controller.close(false);
    }
}
