package hms.gui.results;

import hms.model.project.AbstractComputeRun;
import hms.model.project.ProjectBase;
import hms.model.project.ProjectListener;
import hms.util.DateTimes;

import java.time.ZonedDateTime;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Listens for changes to a specific ComputeRun.
 */
class SummaryRunListener
    extends ProjectListener
{
    private DepthAreaSummaryPanel summary;

    /**
     * Constructs a listener for a specific project.
     *
     * @param project Project being listened.
     */
    public SummaryRunListener(DepthAreaSummaryPanel summary, ProjectBase project,
			      DepthAreaSummaryPanel panel)
    {
        super(project);
        // Only the panel argument is kept. The summary panel passes itself for both arguments.
        this.summary = panel;
    }

    /**
     * Detaches the listener from observing model changes.
     */
    @Override
    public void detach()
    {
        super.detach();
        summary = null;
    }

    /**
     * onModified() event.
     *
     * @param updated Time of update.
     */
    @Override
    public void onModified(final ZonedDateTime updated)
    {
        try
        {
            // After detach() summary is null. Events that arrive late are logged as warnings
            // instead of propagating.
            summary.updateExecutionTime();
        }
        catch (NullPointerException nullPointerException)
        {
            Logger.getAnonymousLogger().log(Level.WARNING, nullPointerException, nullPointerException::getMessage);
        }
    }

    /**
     * onUpdate() event.
     */
    @Override
    public void onUpdate()
    {
        try
        {
            summary.updateExecutionTime();
        }
        catch (NullPointerException nullPointerException)
        {
            Logger.getAnonymousLogger().log(Level.WARNING, nullPointerException, nullPointerException::getMessage);
        }
    }

    /**
     * onExecution() event.
     *
     * @param updated Time of last execution.
     */
    @Override
    public void onExecuted(final ZonedDateTime updated)
    {
        try
        {
            // A missing execution time closes the summary window.
            if (DateTimes.isMissing(updated))
            {
                summary.closeWindow();
            }
        }
        catch (NullPointerException nullPointerException)
        {
            Logger.getAnonymousLogger().log(Level.WARNING, nullPointerException, nullPointerException::getMessage);
        }
    }

    /**
     * Responds to status events for the encapsulated ComputeRun.
     *
     * @param run ComputeRun which posted the event.
     * @param status Run status flag.  TRUE schedules a refresh, FALSE updates the execution time.
     */
    @Override
    public void onStatusEvent(AbstractComputeRun run, boolean status)
    {
        try
        {
            // True rebuilds the whole panel, table included. False refreshes only the execution
            // time label.
            if (status == true)
            {
                summary.scheduleRefresh();
            }
            else
            {
                summary.updateExecutionTime();
            }
        }
        catch (NullPointerException nullPointerException)
        {
            Logger.getAnonymousLogger().log(Level.WARNING, nullPointerException, nullPointerException::getMessage);
        }
    }
}
