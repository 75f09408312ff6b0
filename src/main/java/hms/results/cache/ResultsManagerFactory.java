/*
 * Builds results managers by dispatching on runtime types. copyManager picks the copy constructor
 * that matches the source's class, and createManager picks the constructor that matches the
 * owner's project class and hands it the source to copy from. Both return the result through an
 * unchecked cast to the caller's T.
 */
package hms.results.cache;

import hms.model.frequency.FrequencyAnalysis;
import hms.model.project.ProjectBase;
import hms.model.reservoir.ReservoirModel;
import hms.model.sampling.UncertaintyAnalysis;

public final class ResultsManagerFactory
{
    /**
     * The order of checks matters because the All variants extend these classes. An
     * AllUncertaintyResultsManager is copied as an UncertaintyResultsManager and an AllFrequencyResultsManager as
     * a FrequencyResultsManager, both in SELECTED mode. Other types and null return null.
     */
    public static <T extends TimeSeriesResultsManager<?>> T copyManager(T source)
    {
        if (source instanceof DefaultResultsManager)
        {
            return (T) new DefaultResultsManager((DefaultResultsManager) source);
        }
        else if (source instanceof UncertaintyResultsManager)
        {
            return (T) new UncertaintyResultsManager((UncertaintyResultsManager) source);
        }
        else if (source instanceof FrequencyResultsManager)
        {
            return (T) new FrequencyResultsManager((FrequencyResultsManager) source);
        }
        else if (source instanceof ReservoirResultsManager)
        {
            return (T) new ReservoirResultsManager((ReservoirResultsManager) source);
        }

        return null;
    }

    /**
     * The source must be the manager type that matches the owner, or null; otherwise its cast
     * fails with ClassCastException. A null source gives an empty manager. Any owner not matched
     * above, including a plain ProjectBase, gets a DefaultResultsManager, whose raw cast accepts
     * any source manager.
     */
    public static <T extends TimeSeriesResultsManager<?>> T createManager(ProjectBase owner,
                                                                                 TimeSeriesResultsManager<?> source)
    {
        TimeSeriesResultsManager<?> manager;
        if (owner instanceof UncertaintyAnalysis)
        {
            manager = new UncertaintyResultsManager((UncertaintyAnalysis) owner, (UncertaintyResultsManager) source);
        }
        else if (owner instanceof FrequencyAnalysis)
        {
            manager = new FrequencyResultsManager((FrequencyAnalysis) owner, (FrequencyResultsManager) source);
        }
        else if (owner instanceof ReservoirModel)
        {
            manager = new ReservoirResultsManager((ReservoirModel) owner, (ReservoirResultsManager) source);
        }
        else
        {
            manager = new DefaultResultsManager(owner, (TimeSeriesResultsManager) source);
        }

        // Unchecked cast: if the caller's T differs from the chosen class, the ClassCastException
        // surfaces where the caller uses the result.
        return (T) manager;
    }
}
