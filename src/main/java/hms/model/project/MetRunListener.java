/*
 * Forwards each time change reported for a met file to a project as an update for the project's
 * listeners; detach ends the forwarding.
 */
package hms.model.project;

import hms.model.met.MetFileListener;
import hms.model.met.MetFile;

import java.time.ZonedDateTime;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MetRunListener extends MetFileListener {
    private ProjectBase project;

    public MetRunListener(ProjectBase parent, MetFile file, ProjectBase project) {
        super(file);
        this.project = project;
    }

    @Override
    public void detach() {
        super.detach();
        // Once cleared, later events fail on the null project and are logged as warnings rather
        // than reaching it.
        this.project = null;
    }

    @Override
    public void onTimeChanged(ZonedDateTime time) {
        try {
            this.project.notifyListenersUpdate();
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }

    }
}
