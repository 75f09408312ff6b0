/*
 * Forwards each time change reported for a basin to a project, which passes it to its own
 * listeners as an update; detach ends the forwarding.
 */
package hms.model.project;

import hms.model.basin.BasinEventListener;
import hms.model.basin.BasinProxy;

import java.time.ZonedDateTime;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Project basin Listener
 */
public class BasinRunListener extends BasinEventListener {
    private ProjectBase project;

    public BasinRunListener(ProjectBase parent, BasinProxy basin, ProjectBase project) {
        super(basin);
        this.project = project;
    }

    @Override
    public void detach() {
        super.detach();
        // Clearing the reference means a later event fails on the null project and lands in the
        // logged catch below.
        project = null;
    }

    @Override
    public void onTimeChanged(ZonedDateTime time) {
        try {
            project.notifyListenersUpdate();
        } catch (NullPointerException ex) {
            // Reached when an event arrives after detach; it is logged as a warning, not rethrown.
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }
    }
}
