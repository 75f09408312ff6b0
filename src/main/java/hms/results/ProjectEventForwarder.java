/*
 * Relays change callbacks from a model-side listener on one run to the ProjectEventSource given as
 * its owner, passing along the project the superclass holds. Modified, update, executed and
 * variant events each become a call to the matching notify method on that owner.
 */
package hms.results;

import hms.model.project.ProjectBase;
import hms.model.project.RunVariant;

import java.time.ZonedDateTime;

/**
 * Convenience class so this object can tie itself to interested models.
 */
public class ProjectEventForwarder extends hms.model.project.ProjectListener
{
    private ProjectEventSource owner;

    public ProjectEventForwarder(ProjectEventSource modelProxy,
            ProjectBase aRun, ProjectEventSource project)
    {
        super(aRun);
        owner = project;
    }

    @Override
    public void detach()
    {
        super.detach();
        // Clearing the owner follows the base detach, so callbacks must stop before this point or
        // the next one would reach a null owner.
        owner = null;
    }

    @Override
    public void onModified(ZonedDateTime modificationTime)
    {
        owner.notifyModified(project, modificationTime);
    }

    @Override
    public void onUpdate()
    {
        owner.notifyStatus(project);
    }

    @Override
    public void onExecuted(ZonedDateTime executionTime)
    {
        owner.notifyExecuted(project, executionTime);
    }

    @Override
    public void onEvent(RunVariant variant, ZonedDateTime when)
    {
        // The variant and time are forwarded; the source turns this into an executed notification.
        owner.notifyVariantChanged(project, variant, when);
    }

}
