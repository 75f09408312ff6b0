/*
 * Project listener that maps events on one analysis to refresh calls on its graph panel.
 * Modifications and updates redraw the legend title later, and a run event replaces the search
 * listener and then refreshes fully. A status event refreshes according to the up-to-date state
 * and then drops the search listener. An execution with a missing time closes the panel and its
 * window.
 */
package hms.gui.results;

import hms.model.project.AbstractComputeRun;
import hms.model.project.ProjectBase;
import hms.model.project.ProjectListener;
import hms.util.DateTimes;

import java.time.ZonedDateTime;

class ObjFunGraphProjectListener
        extends ProjectListener
{
    private ObjFunGraphPanel owner;

    public ObjFunGraphProjectListener(ProjectBase project, ObjFunGraphPanel owner)
    {
        super(project);

        this.owner = owner;
    }

    @Override
    public void detach()
    {
        super.detach();

        // Clearing the owner after detaching stops this listener from holding on to the panel.
        owner = null;
    }

    @Override
    public void onModified(ZonedDateTime time)
    {
        owner.refreshOnChange();
    }

    @Override
    public void onUpdate()
    {
        owner.refreshOnChange();
    }

    @Override
    public void onExecuted(ZonedDateTime time)
    {
        if (DateTimes.isMissing(time))
            owner.closeAndNotify();
    }

    @Override
    public void onRunEvent(AbstractComputeRun run)
    {
        // A new run gets a fresh search listener before the full refresh.
        owner.createSearchListener();
        owner.refreshAll();
    }

    @Override
    public void onStatusEvent(AbstractComputeRun run, boolean validity)
    {
        if (getProject().isUpToDate())
            owner.refreshIfNeeded();
        else
            owner.refreshOnUpdate();
        // The search listener is cleared whatever the validity is.
        owner.clearSearchListener();
    }
}
