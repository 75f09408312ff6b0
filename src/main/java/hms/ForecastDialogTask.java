/*
 * Runnable that, when built with a project, opens the forecast dialog on the alternative currently
 * selected in that project's forecast manager.
 */
package hms;

import hms.model.Project;
import hms.model.forecast.ForecastAlternative;

class ForecastDialogTask implements Runnable {
    final Project project;

    ForecastDialogTask(CwmsPlugin plugin, Project project) {
        this.project = project;
    }

    @Override
    public void run() {
        if (project != null) {
            ForecastAlternative alternative = project.getForecastManager().getSelectedAlternative();
            alternative.getModelDirectory();
            // The dialog's first argument is null here, as in the basin and project dialog tasks.
            Hms.hmsDialogManager().showForecastDialog(null, alternative);
        }
    }
}
