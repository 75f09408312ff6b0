/*
 * Runnable that shows a forecast alternative through the HMS dialog manager with no given
 * position. It does nothing when it was given no project.
 */
package hms.command;

import hms.Hms;
import hms.model.Project;
import hms.model.forecast.ForecastAlternative;

import java.awt.Point;

class ShowDialogTask implements Runnable {
    final Project project;
    final ForecastAlternative dialog;

    ShowDialogTask(RtsForecastCommandHandler context, Project project, final ForecastAlternative dialog) {
        this.project = project;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (project != null) {
            Hms.hmsDialogManager().showDialog(dialog, (Point) null);
        }
    }
}
