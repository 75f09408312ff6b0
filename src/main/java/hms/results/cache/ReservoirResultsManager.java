/*
 * Keeps the output selection for a reservoir model in step with the model's analysis points on
 * every add and remove. Thirteen series types count as supported. isIncluded answers false, so
 * MINIMUM mode includes nothing, and createElement returns an empty entry, so in SELECTED mode
 * only series from analysis-point records or addEntry are written. Loading first turns
 * AnalysisPoint/TimeSeriesType record pairs into entries labelled with the current control, then
 * runs the base element parser, then forces SELECTED mode.
 */
package hms.results.cache;

import hms.model.ModelElement;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.project.OutputControl;
import hms.model.reservoir.ReservoirElement;
import hms.model.reservoir.ReservoirModel;
import hms.util.ParameterLine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReservoirResultsManager extends TimeSeriesResultsManager<ReservoirModel>
{
    /**
     * Static and shared by all instances; isSupportedType checks membership.
     */
    private static final List<SeriesType> supportedTypes;

    static
    {
        supportedTypes = new ArrayList<>();

        supportedTypes.add(SeriesType.OUTFLOW);
        supportedTypes.add(SeriesType.UNREGULATED_OUTFLOW);
        supportedTypes.add(SeriesType.CUMULATIVE_OUTFLOW);

        supportedTypes.add(SeriesType.RESERVOIR_ELEVATION);

        supportedTypes.add(SeriesType.INCREMENTAL_PRECIP);
        supportedTypes.add(SeriesType.CUMULATIVE_PRECIP);

        supportedTypes.add(SeriesType.LWASS);
        supportedTypes.add(SeriesType.SWE);
        supportedTypes.add(SeriesType.MOISTURE_DEFICIT);
        supportedTypes.add(SeriesType.AIR_TEMPERATURE);

        supportedTypes.add(SeriesType.SEDIMENT_LOAD);
        supportedTypes.add(SeriesType.SEDIMENT_VOLUME);
        supportedTypes.add(SeriesType.BULK_FLOW);
    }

    /**
     * The copy's mode is forced to SELECTED whatever mode the source had.
     */
    public ReservoirResultsManager(ReservoirResultsManager source)
    {
        super(source);
        setSelection(OutputControl.SELECTED);
    }
    protected ReservoirResultsManager(ReservoirModel project, ReservoirResultsManager source)
    {
        super(project, source);
        setSelection(OutputControl.SELECTED);
    }

    /**
     * The base entry is removed first; then the series is dropped from the matching analysis
     * point, and a point left with no series is taken out of the model. The element's
     * ElementResults stays in the map even when it is left empty.
     */
    @Override
    public void removeSeries(String elementPath, SeriesDescriptor series)
    {
        super.removeSeries(elementPath, series);
        ReservoirElement re = getProject().getAnalysisPoint(elementPath);
        if (re != null)
        {
            re.removeSeries(series);
            if (re.getSeries().isEmpty())
            {
                getProject().getAnalysisPoints().remove(re);
            }
        }
    }

    /**
     * After the base stores the entry, the analysis point for the path is fetched or created and
     * given the series, so the model's points follow every addition.
     */
    @Override
    public void addEntry(String path, TimeSeriesConfig config)
    {
        super.addEntry(path, config);
        ReservoirElement re = getProject().getOrCreateAnalysisPoint(path);
        re.addSeries(config.getSource());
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

    /**
     * Analysis points are parsed first, and the base parser then replaces, via put, any element of
     * the same name that has an ElementStart block. The selection argument lasts only until the
     * final line forces SELECTED.
     */
    @Override
    public void loadFromRecords(List<ParameterLine> records, OutputControl selection)
    {
        // Parse the reservoir analysis points.
        parseAnalysisRecords(records);

        // Parse the result records.
        super.loadFromRecords(records, selection);

        setSelection(OutputControl.SELECTED);
    }

    /**
     * Each TimeSeriesType is attached to the most recent AnalysisPoint name and labelled with
     * getCurrentControl, which is "Unknown" without a time window. Unknown types are skipped, a
     * type seen before any AnalysisPoint lands under a null key, and records are not marked done.
     * Entries go straight into the map instead of through addEntry, so the model's analysis points
     * are not touched.
     */
    private void parseAnalysisRecords(List<ParameterLine> records)
    {
        String name = null;
        String control = getCurrentControl();

        for (ParameterLine record : records)
        {
            if (record.key.equalsIgnoreCase("AnalysisPoint"))
            {
                name = record.value;
            }
            else if (record.key.equalsIgnoreCase("TimeSeriesType"))
            {
                SeriesType type = SeriesType.fromString(record.value);
                if (type != SeriesType.UNKNOWN)
                {
                    SeriesDescriptor desc = SeriesDescriptor.forType(type);

                    ElementResults results;
                    if (getElements().containsKey(name))
                    {
                        results = getElements().get(name);
                    }
                    else
                    {
                        results = new ElementResults(name);
                    }

                    TimeSeriesConfig config = TimeSeriesConfig.builder()
                            .source(desc)
                            .options(Collections.singleton(control))
                            .build();

                    // putEntry replaces a type repeated for the same point instead of adding it
                    // twice.
                    results.putEntry(config);
                    getElements().put(name, results);
                }
            }
        }
    }

    /**
     * An empty entry is returned, so a SELECTED query for an element not loaded from records
     * caches that entry and answers false.
     */
    @Override
    protected ElementResults createElement(ModelElement element, OutputControl selection,
                                           int intervalMin)
    {
        return new ElementResults(element.getEscapedName());
    }
}
