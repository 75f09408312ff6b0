package hms.basin.task;

import hms.ErrorProcessor;
import hms.model.data.DataStore;
import hms.model.sampling.UncertaintyAnalysis;

import java.util.concurrent.Callable;

/**
 * Task to update the Monte Carlo event in the Monte Carlo simulation
 * manager.
 */
public class MonteCarloUpdateTask
    implements Callable
{
    private String name;
    private String target;
    private String note;

    /**
     * @param name the name of the event to update.
     */
    public MonteCarloUpdateTask(String name)
    {
        super();

        this.name = name;
        // Both default to empty strings until set.
        target = "";
        note = "";
    }

    /**
     * @param target the new name to set
     */
    public void setTarget(String target)
    {
        this.target = target;
    }

    /**
     * @param note the description to set
     */
    public void setNote(String note)
    {
        this.note = note;
    }

    @Override
    public Object call() throws Exception
    {
        return doWork();
    }

    /**
     * Returns 0 when the rename yields an event, and -1 otherwise. Any Throwable is reported and
     * turned into -1.
     */
    public Integer doWork() throws Exception
    {
        try
        {
            // Find the Monte Carlo event
            UncertaintyAnalysis event =
                    DataStore.getProject().getMonteCarloManager().findModel(name);

            // A failed rename leaves no event. The description goes only onto a renamed event, and
            // a failed rename skips it.
            event = DataStore.getProject().getMonteCarloManager()
                    .renameModel(event.getName(), target) ? event : null;

            int result = 0;
            if (event != null)
                event.setDescription(note);
            else
                result = -1;
            return result;
        }
        catch (Throwable t)
        {
            ErrorProcessor.notifyError(t);
            return -1;
        }
    }

}
