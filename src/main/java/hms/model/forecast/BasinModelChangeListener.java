package hms.model.forecast;

import hms.model.Project;
import hms.model.ProjectListenerAdapter;
import hms.model.basin.BasinProxy;
import hms.model.data.DataPaths;

/**
 * Follows the basin models of the project for a forecast alternative: when the basin model the
 * alternative's reaches lie in changes, the alternative checks its links and rebuilds its element
 * tables.
 */
class BasinModelChangeListener extends ProjectListenerAdapter {

    private ForecastAlternative alternative;

    /**
     * @param project the open project
     * @param alternative the alternative to keep in step
     */
    BasinModelChangeListener(Project project, ForecastAlternative alternative) {
        super(project);
        this.alternative = alternative;
    }

    @Override
    public void onBasinChanged(BasinProxy basin) {
        if (alternative != null && basin != null
                && DataPaths.getCollator().equals(basin.readName(), alternative.getBasinModelName())) {
            alternative.checkLinks();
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
