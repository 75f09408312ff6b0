package hms.basin.task;

import hms.ErrorProcessor;
import hms.model.data.DataStore;
import hms.model.optimization.OptimizationManager;

import java.util.concurrent.Callable;

/**
 * Task to copy an existing optimization element in the HMS optimization
 * manager and optionally set the description of the copy.
 */
public class OptimizationCopyTask
    implements Callable
{
    private String name;
    private String newName;
    private String note;

    /**
     * Instantiates a new optimization element by copying an existing element.
     *
     * @param element The element to copy.
     * @param name The name of the optimization element to update.
     */
    public OptimizationCopyTask(String element, String name)
    {
        super();
        // The first argument names the existing element to copy, and the second names the copy.
        this.name = element;
        newName = name;
        // A null note leaves the copy's description as copied. An empty string would overwrite it.
        note = null;
    }

    /**
     * @param note the note to set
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

    public Integer doWork() throws Exception
    {
        try
        {
            OptimizationManager base =
                    DataStore.getProject().getOptimizationManager();
            // The note is applied only when the copy succeeds. The task still returns 0 when
            // copyAnalysis returns false.
            if (base.copyAnalysis(name, newName))
                if (note != null)
                    base.getAnalysis(newName).setDescription(note);

            return 0;
        }
        catch (Throwable t)
        {
            ErrorProcessor.notifyError(t);
            return -1;
        }
    }

}
