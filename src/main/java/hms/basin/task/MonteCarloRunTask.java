package hms.basin.task;

import hms.ErrorProcessor;
import hms.model.data.DataStore;
import hms.model.sampling.UncertaintyAnalysis;

import java.util.concurrent.Callable;

/**
 * Executes a run of the named event in the Monte Carlo simulation
 * configuration.
 */
public class MonteCarloRunTask
    implements Callable
{
    /** event name */
    private String name;

    /**
     * @param name the name of the event to run.
     */
    public MonteCarloRunTask(String name)
    {
        super();

        this.name = name;
    }

    @Override
    public Object call() throws Exception
    {
        return doWork();
    }

    public Integer doWork() throws Exception
    {
        try
        {
            UncertaintyAnalysis event =
                    DataStore.getProject().getMonteCarloManager().findModel(name);
            // A null result from compute counts as failure (-1). Any other result counts as
            // success (0).
            return (event.compute(null, null, false) == null) ? -1 : 0;
        }
        catch (Throwable t)
        {
            ErrorProcessor.notifyError(t);
            return -1;
        }
    }

}
