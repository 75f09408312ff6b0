/*
 * Base listener that registers itself with a project when constructed and receives its
 * notifications through empty callbacks, which subclasses override. Detach unregisters it and
 * saves the project's display name and compute type, so getName and getState still answer
 * afterwards.
 */
package hms.model.project;

import java.time.ZonedDateTime;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Project Listener
 */
public class ProjectListener {
    public ProjectBase project;

    private String lastName;
    private ComputeType lastState;

    public ProjectListener(ProjectBase project) {
        this.project = project;
        // Registration happens here, so a listener is live as soon as it exists; a null project
        // throws at this line.
        this.project.addListener(this);
        this.lastName = "";
        this.lastState = null;
    }

    public void detach() {
        try {
            if (this.project != null) {
                this.lastName = this.project.getDisplayName();
                this.lastState = this.project.getComputeType();
                this.project.removeListener(this);
                this.project = null;
            }
        } catch (NullPointerException ex) {
            // A NullPointerException from the project calls is logged, and the listener keeps its
            // current project.
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }

    }

    public String getName() {
        try {
            return this.project.getDisplayName();
        } catch (NullPointerException ex) {
            // Once detach has cleared project, this returns the name saved at that moment.
            return this.lastName;
        }
    }

    public ComputeType getState() {
        try {
            return this.project.getComputeType();
        } catch (NullPointerException ex) {
            // Returns the compute type saved at detach once project is null.
            return this.lastState;
        }
    }

    protected ProjectBase getProject() {
        return this.project;
    }

    public void onMessage(String source, String message) {
    }

    public void onNameChange(String name) {
    }

    public void onModified(ZonedDateTime time) {
    }

    public void onUpdate() {
    }

    public void onExecuted(ZonedDateTime time) {
    }

    public void onEvent(RunVariant type, ZonedDateTime time) {
    }

    public void onRunEvent(AbstractComputeRun run) {
    }

    public void onStatusEvent(AbstractComputeRun run, boolean status) {
    }

    public void onFlag(boolean flag) {
    }
}
