package hms.model.forecast;

import hms.model.Project;
import hms.model.ProjectListenerAdapter;

/**
 * Follows the project for a forecast alternative: when the project closes, the alternative lets
 * go of the basin model it holds.
 */
class AlternativeProjectListener extends ProjectListenerAdapter {

    private ForecastAlternative alternative;

    /**
     * @param project the open project
     * @param alternative the alternative to keep in step
     */
    AlternativeProjectListener(Project project, ForecastAlternative alternative) {
        super(project);
        this.alternative = alternative;
    }

    @Override
    public void onClosed(String name) {
        if (alternative != null) {
            alternative.releaseBasin();
        }
    }

    /**
     * Stops following the project.
     */
    void dispose() {
        detach();
        alternative = null;
    }
}
