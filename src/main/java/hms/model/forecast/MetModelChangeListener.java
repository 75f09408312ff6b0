package hms.model.forecast;

import hms.model.Project;
import hms.model.ProjectListenerAdapter;
import hms.model.data.DataPaths;
import hms.model.met.MetFile;

/**
 * Follows the meteorologic models of the project for a forecast alternative: when the model the
 * alternative's inflows come from changes, the alternative counts as modified, so its results
 * are no longer up to date.
 */
class MetModelChangeListener extends ProjectListenerAdapter {

    private ForecastAlternative alternative;

    /**
     * @param project the open project
     * @param alternative the alternative to keep in step
     */
    MetModelChangeListener(Project project, ForecastAlternative alternative) {
        super(project);
        this.alternative = alternative;
    }

    @Override
    public void onMetModelChanged(MetFile metFile) {
        if (alternative != null && metFile != null
                && DataPaths.getCollator().equals(metFile.getName(), alternative.getMetModelName())) {
            alternative.setLastModifiedNow();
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
