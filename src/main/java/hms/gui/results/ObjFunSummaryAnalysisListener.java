/*
 * Analysis listener that forwards events to the objective function summary panel. Modifications
 * and updates refresh the SWE table, and an execution with a missing time closes the view. A
 * status event refreshes run dates, objective labels, volume table and results when the analysis
 * is up to date, and only the peak table otherwise. Each handler catches NullPointerException and
 * logs it as a warning instead of propagating it, which covers events that arrive after detach has
 * cleared the owner.
 */
package hms.gui.results;

import hms.model.optimization.OptimizationAnalysisListener;
import hms.model.optimization.OptimizationAnalysis;
import hms.model.project.AbstractComputeRun;
import hms.util.DateTimes;

import java.time.ZonedDateTime;
import java.util.logging.Level;
import java.util.logging.Logger;

class ObjFunSummaryAnalysisListener extends OptimizationAnalysisListener
{
    private ObjectiveFunctionPanel owner;

    /**
     * The stored panel is taken from the object argument.
     */
    public ObjFunSummaryAnalysisListener(ObjectiveFunctionPanel owner, OptimizationAnalysis objective, ObjectiveFunctionPanel object)
    {
        super(objective);

        this.owner = object;
    }

    @Override
    public void detach()
    {
        super.detach();

        this.owner = null;
    }

    @Override
    public void onModified(ZonedDateTime newTime)
    {
        try
        {
            owner.refreshSweTable();
        }
        catch (NullPointerException e)
        {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

    @Override
    public void onUpdate()
    {
        try
        {
            owner.refreshSweTable();
        }
        catch (NullPointerException e)
        {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

    @Override
    public void onExecuted(ZonedDateTime newTime)
    {
        try
        {
            if (DateTimes.isMissing(newTime))
                owner.closeView();
        }
        catch (NullPointerException e)
        {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

    @Override
    public void onStatusEvent(AbstractComputeRun run, boolean validity)
    {
        try
        {
            if (getProject().isUpToDate()) 
            {
                owner.refreshRunDates();
                owner.refreshObjectiveLabels();
                owner.refreshVolumeTable();
                owner.refreshResults();
            }
            else
            {
                owner.refreshPeakTable();
            }
        }
        catch (NullPointerException e)
        {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }
}
