package hms.basin.task;

import hms.ErrorProcessor;
import hms.model.data.DataStore;
import hms.model.optimization.OptimizationAnalysis;
import hms.model.optimization.OptimizationManager;

import java.util.concurrent.Callable;

/**
 * Task to dispose of an optimization element of the HMS optimization manager.
 */
public class OptimizationDisposeTask
    implements Callable
{
    private String name;

    /**
     * @param name The name of the element to dispose of.
     */
    public OptimizationDisposeTask(String name)
    {
        super();
        this.name = name;
    }

    /**
     * Returns 0 once dispose returns. Only a thrown Throwable is reported and gives -1.
     */
    public Integer doWork() throws Exception
    {
        try
        {
            // Find the optimization element
            OptimizationManager base =
                    DataStore.getProject().getOptimizationManager();
            OptimizationAnalysis element = base.getAnalysis(name);

            // The task's own class is passed along with the element being disposed of.
            DataStore.dispose(element, OptimizationDisposeTask.class);

            return 0;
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
