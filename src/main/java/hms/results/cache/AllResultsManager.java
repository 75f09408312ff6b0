package hms.results.cache;

import hms.model.project.OutputControl;

/**
 * Reach manager variant that includes every series after copying.
 */
public class AllResultsManager extends FrequencyResultsManager
{
    public AllResultsManager(FrequencyResultsManager source)
    {
        super(source);
        setSelection(OutputControl.ALL);
    }
}
