package hms.basin.task;

import hms.ErrorProcessor;
import hms.model.data.DataStore;
import hms.model.frequency.AnalysisPoint;
import hms.model.frequency.FrequencyAnalysis;

import java.util.concurrent.Callable;

/**
 * Task to perform the logic required to create a new frequency analysis point,
 * then copy the active values from source.
 */
public class FrequencyAnalysisCopyTask
    implements Callable
{
    private final String name;
    private final String sourceName;

    /**
     * @param name the name of the frequency analysis.
     * @param sourceName the identifier for the source element.
     */
    public FrequencyAnalysisCopyTask(String name, String sourceName)
    {
        this.name = name;
        this.sourceName = sourceName;
    }

    @Override
    public Object call() throws Exception
    {
        return doWork();
    }

    /**
     * Any failure, including a missing analysis or source point, is reported and gives -1.
     */
    public Integer doWork() throws Exception
    {
        try
        {
            // Find the analysis, then create the element
            FrequencyAnalysis element = DataStore.getProject()
                    .getFrequencyAnalysisManager().getAnalysis(name);
            // The source is looked up within the same analysis.
            AnalysisPoint source = element.findElementByName(sourceName);
            // The copy starts with an empty name, like a newly created point. Only basin model,
            // element, series type, dates and interval are taken from the source.
            AnalysisPoint point = new AnalysisPoint("", element);
            point.setAnalysisName(element.getName());
            point.setBasinModelName(source.getBasinModelName());
            point.setElementName(source.getElementName());
            point.setTimeSeriesType(source.getTimeSeriesType());
            point.setStartDate(source.getStartDate());
            point.setEndDate(source.getEndDate());
            point.setTimeInterval(source.getTimeInterval());
            // Added only after every field is set, so the analysis never holds a half-filled
            // point.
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
