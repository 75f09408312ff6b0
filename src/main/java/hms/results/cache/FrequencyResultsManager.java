/*
 * Results manager for frequency analyses in which only outflow, unregulated outflow and reservoir
 * elevation count as supported types. isIncluded answers false, so MINIMUM mode includes nothing,
 * and both constructors switch the copied or new manager to SELECTED mode.
 */
package hms.results.cache;

import hms.model.data.SeriesType;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.project.OutputControl;

import java.util.ArrayList;
import java.util.List;

public class FrequencyResultsManager extends TimeSeriesResultsManager<FrequencyAnalysis>
{
    /**
     * Static list shared by every instance; isSupportedType checks membership in it.
     */
    private static final List<SeriesType> supportedTypes;

    static
    {
        supportedTypes = new ArrayList<>();
        supportedTypes.add(SeriesType.OUTFLOW);
        supportedTypes.add(SeriesType.UNREGULATED_OUTFLOW);
        supportedTypes.add(SeriesType.RESERVOIR_ELEVATION);
    }

    public FrequencyResultsManager(FrequencyResultsManager source)
    {
        super(source);
        setSelection(OutputControl.SELECTED);
    }

    public FrequencyResultsManager(FrequencyAnalysis project, FrequencyResultsManager source)
    {
        super(project, source);
        setSelection(OutputControl.SELECTED);
    }

    @Override
    public boolean isSupportedType(SeriesType type)
    {
        return supportedTypes.contains(type);
    }

    @Override
    public boolean isIncluded(SeriesType type, String element, String control)
    {
        return false;
    }
}
