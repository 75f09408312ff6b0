package hms.basin.task;

import hms.ErrorProcessor;
import hms.model.data.DataStore;
import hms.model.optimization.OptimizationAnalysis;
import hms.model.optimization.OptimizationManager;

import java.util.concurrent.Callable;

/**
 * Task to rename an optimization element in the HMS optimization manager
 * and set its description.
 */
public class OptimizationRenameTask implements Callable
{
    private String oldName;
    private String newName;
    private String note;

    /**
     * @param name the current name of the optimization element.
     */
    public OptimizationRenameTask(String name)
    {
        super();
        oldName = name;
        // Both default to empty strings until set.
        newName = "";
        note = "";
    }

    /**
     * @param newName the newName to set
     */
    public void setNewName(String newName)
    {
        this.newName = newName;
    }

    /**
     * @param note the note to set
     */
    public void setNote(String note)
    {
        this.note = note;
    }

    /* (non-Javadoc)
     * @see java.util.concurrent.Callable#call()
     */
    @Override
    public Object call() throws Exception
    {
        return doWork();
    }

    /**
     * Returns 0 when the element is found under its new name with the note applied, and -1
     * otherwise. Any Throwable is reported and turned into -1.
     */
    public Integer doWork() throws Exception
    {
        try
        {
            // Find the optimization element
            OptimizationManager base =
                    DataStore.getProject().getOptimizationManager();
            OptimizationAnalysis element = base.getAnalysis(oldName);

            // Use the optimization manager to execute the work
            base.rename(element, newName);

            // The element is looked up again by the new name. If the rename did not take, the
            // lookup finds nothing, the description is left alone and -1 is returned.
            element = base.getAnalysis(newName);
            int result = 0;
            if (element != null)
                element.setDescription(note);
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
