package hms.results.cache;

import hms.model.project.OutputControl;

/**
 * Frequency manager variant that includes every series after copying.
 */
public class AllFrequencyResultsManager extends FrequencyResultsManager
{
    public AllFrequencyResultsManager(FrequencyResultsManager source)
    {
        super(source);
        setSelection(OutputControl.ALL);
    }
}
