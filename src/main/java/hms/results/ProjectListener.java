package hms.results;

import hms.model.project.ProjectBase;

/**
 * Inbound ProjectBase events.
 * onTimeChange() & onProjectChange() are overridden as necessary.
 */
public class ProjectListener
{
    private ProjectEventSource owner;

    /**
     * Create a listener.
     *
     * @param owner who is being listened to
     */
    public ProjectListener(ProjectEventSource owner)
    {
        // Registers with the owner during construction, so owner must be non-null. Events can
        // reach this listener as soon as registration completes.
        this.owner = owner;
        this.owner.addListener(this);
    }

    /**
     * Disconnect from the source.
     */
    public void unregister()
    {
        // Call this before discarding the listener, because the owner keeps a reference until
        // then. Disposing the owner also calls it.
        owner.removeListener(this);
    }

    /**
     * Process the event.
     * Do nothing unless overridden.
     */
    public void onProjectChange(ProjectBase project)
    {
        // default - no implementation
    }

    /**
     * Process time changes.
     * Do nothing unless overridden.
     *
     * @param project the potential source of data
     * @param success true if the run executed successfully
     */
    public void onTimeChange(ProjectBase project, boolean success)
    {
        //  default - no implementation
    }

    /*
     * Process a run change.
     * Do nothing unless overridden.
     */
    public void onRunChange(ProjectBase project, String oldName, String newName, boolean success)
    {
        // default - no implementation
    }
}
