package hms.basin.task;

import hms.ErrorProcessor;
import hms.model.data.DataStore;
import hms.model.optimization.OptimizationManager;

import java.util.concurrent.Callable;

/**
 * Task to delete the optimization element from the HMS optimization manager.
 */
public class OptimizationDeleteTask
    implements Callable
{
    /** element name */
    private final String name;

    /**
     * @param name The name of the element to delete.
     */
    public OptimizationDeleteTask(String name)
    {
        super();
        this.name = name;
    }

    /**
     * The manager's result is returned unchanged. Only a thrown Throwable is reported and mapped
     * to -1.
     */
    public Integer doWork() throws Exception
    {
        try
        {
            // Delete the optimization element by name
            OptimizationManager base =
                    DataStore.getProject().getOptimizationManager();

            return base.deleteAnalysis(name);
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
