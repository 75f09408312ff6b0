package hms.basin.task;

import hms.ErrorProcessor;
import hms.model.data.DataStore;
import hms.model.optimization.OptimizationAnalysis;
import hms.model.optimization.OptimizationManager;

import java.util.concurrent.Callable;

/**
 * Task to set the optimization run element executing toggle in
 * the HMS optimization manager.
 */
public class OptimizationToggleTask
    implements Callable
{
    /** element name */
    private final String name;

    /** element toggle */
    private final boolean enabled;

    /**
     * @param name The name of the element to update.
     * @param enabled The new value of the element toggle.
     */
    public OptimizationToggleTask(String name, boolean enabled)
    {
        super();
        this.name = name;
        this.enabled = enabled;
    }

    /**
     * Returns -1 when setExecuting reports false or anything throws, and 0 otherwise.
     */
    public Integer doWork() throws Exception
    {
        try
        {
            int result = 0;

            OptimizationManager base =
                    DataStore.getProject().getOptimizationManager();
            OptimizationAnalysis analysis = base.getAnalysis(name);
            // The toggle result decides the outcome, so a refused change is reported as -1 without
            // an error notification.
            if (!analysis.setExecuting(enabled))
                result = -1;

            return result;
        }
        catch (Throwable t)
        {
            ErrorProcessor.notifyError(t);
            return -1;
        }
    }

    @Override
    public Object call() throws Exception
    {
        return doWork();
    }
}
