package hms.basin.task;

import hms.ErrorProcessor;
import hms.model.data.DataStore;
import hms.model.frequency.AnalysisPoint;
import hms.model.frequency.FrequencyAnalysis;

import java.util.concurrent.Callable;

/**
 * Implements the logic required to create a new frequency analysis point in
 * a frequency analysis of the active HEC-HMS project.
  */
public class FrequencyAnalysisCreateTask
    implements Callable
{
    private final String name;

    /**
     * @param name the name of the frequency analysis run.
     */
    public FrequencyAnalysisCreateTask(String name)
    {
        this.name = name;

    }

    @Override
    public Object call() throws Exception
    {
        return doWork();
    }

    /**
     * Any failure, including the analysis lookup, is reported and gives -1.
     */
    public Integer doWork() throws Exception
    {
        try
        {
            // Find the analysis, then create the element
            FrequencyAnalysis element = DataStore.getProject()
                    .getFrequencyAnalysisManager().getAnalysis(name);
            // The new point starts with an empty name. It is tied to the analysis, which is also
            // set by name before the point is added.
            AnalysisPoint point = new AnalysisPoint("", element);
            point.setAnalysisName(element.getName());
            element.addElement(point);

            return 0;
        }
        catch (Throwable t)
        {
            ErrorProcessor.notifyError(t);
            return -1;
        }
    }

}
