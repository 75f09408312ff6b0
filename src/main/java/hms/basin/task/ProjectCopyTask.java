package hms.basin.task;

import hms.ErrorProcessor;
import hms.Hms;
import hms.model.ProjectManager;

import java.util.concurrent.Callable;

/**
 * Task to copy a project.
 */
public class ProjectCopyTask
    implements Callable
{
    private String name;
    private String sourceName;
    private String targetName;
    private boolean copyData;
    private boolean addNew;

    /**
     * Instantiates the project copy task.
     *
     * @param name the name of the project to copy.
     * @param sourceName the source name.
     * @param targetName the target name.
     */
    public ProjectCopyTask(String name, String sourceName,
                           String targetName)
    {
        super();
        this.name = name;
        this.sourceName = sourceName;
        this.targetName = targetName;
        // By default, data is not copied and the add-new flag is true.
        this.copyData = false;
        this.addNew = true;
    }

    /**
     * @param copyData determines if to copy the data.
     */
    public void setCopyData(boolean copyData)
    {
        this.copyData = copyData;
    }

    /**
     * @param addNew the add-new flag passed to the copy operation.
     */
    public void setAddNew(boolean addNew)
    {
        this.addNew = addNew;
    }

    /**
     * Any Throwable is reported and turned into -1.
     */
    public Integer doWork() throws Exception
    {
        try
        {
            ProjectManager engine = Hms.hmsEngine();
            int result = engine.copyProject(name, sourceName, targetName,
                                   copyData, addNew);
            // addProject runs only after a copy result of 0, and its result becomes the task's
            // result. Any non-zero copy result is returned unchanged.
            if (result == 0)
                result = engine.addProject();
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
