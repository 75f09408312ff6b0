/*
 * Restricts an uncertainty analysis to ten supported series types. isIncluded answers false, so
 * MINIMUM mode includes nothing, and createElement returns an empty entry, so in SELECTED mode
 * only series from analysis-point records or from addEntry are written. Loading reads
 * AnalysisPoint/TimeSeriesType record pairs into entries labelled with the current control before
 * the base element parser runs, and then forces SELECTED mode. isAllowedSeries further limits
 * sediment load and volume series to their unsuffixed forms. Both constructors also switch to
 * SELECTED, so copies never keep ALL or MINIMUM.
 */
package hms.results.cache;

import hms.model.ModelElement;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.project.OutputControl;
import hms.model.sampling.UncertaintyAnalysis;
import hms.model.sampling.AnalysisPoint;
import hms.util.ParameterLine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Manager for the results of an uncertainty analysis. Every series added or removed here is
 * mirrored in the analysis' analysis points.
 */
public class UncertaintyResultsManager extends TimeSeriesResultsManager<UncertaintyAnalysis>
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
        supportedTypes.add(SeriesType.RESERVOIR_ELEVATION);

        supportedTypes.add(SeriesType.INCREMENTAL_PRECIP);
        supportedTypes.add(SeriesType.LWASS);
        supportedTypes.add(SeriesType.SWE);

        supportedTypes.add(SeriesType.BULK_FLOW);
        supportedTypes.add(SeriesType.SEDIMENT_CONCENTRATION);
        supportedTypes.add(SeriesType.SEDIMENT_LOAD);
        supportedTypes.add(SeriesType.SEDIMENT_VOLUME);
    }

    public UncertaintyResultsManager(UncertaintyResultsManager source)
    {
        super(source);
        setSelection(OutputControl.SELECTED);
    }
    public UncertaintyResultsManager(UncertaintyAnalysis project, UncertaintyResultsManager source)
    {
        super(project, source);
        setSelection(OutputControl.SELECTED);
    }

    /**
     * The base entry is removed first; then the series type is dropped from the analysis point,
     * and a point left with no types is removed from the analysis. The element's ElementResults
     * stays in the map even when it is left empty.
     */
    @Override
    public void removeSeries(String elementPath, SeriesDescriptor series)
    {
        super.removeSeries(elementPath, series);
        AnalysisPoint analysisPoint = getProject().getAnalysisPoint(elementPath);
        if (analysisPoint != null)
        {
            analysisPoint.removeTimeSeriesType(series);
            if (analysisPoint.getTimeSeriesTypes().isEmpty())
            {
                getProject().getAnalysisPoints().remove(analysisPoint);
            }
        }
    }

    /**
     * After the base stores the entry, the analysis point for the path is fetched or created and
     * given the series, so later removals through removeSeries find it there.
     */
    @Override
    public void addEntry(String path, TimeSeriesConfig config)
    {
        super.addEntry(path, config);
        AnalysisPoint kind = getProject().getOrCreateAnalysisPoint(path);
        kind.addTimeSeriesType(config.getSource());
    }

    @Override
    public boolean isSupportedType(SeriesType type)
    {
        return supportedTypes.contains(type);
    }

    /**
     * The check is by length only: the type's name is skipped and whatever follows must be empty.
     * A name equal to the sediment load type's name passes, while the same name with any
     * characters appended is rejected. Every other type is allowed.
     */
    @Override
    public boolean isAllowedSeries(SeriesDescriptor series)
    {
        // Sediment load and volume series are allowed only without a suffix.
        if (series.getType() == SeriesType.SEDIMENT_LOAD)
        {
            int sedimentLoadPrefixLength = SeriesType.SEDIMENT_LOAD.getName().length();
            String suffix = series.getName().substring(sedimentLoadPrefixLength);
            return suffix.isEmpty();
        }
        else if (series.getType() == SeriesType.SEDIMENT_VOLUME)
        {
            int sedimentVolumePrefixLength = SeriesType.SEDIMENT_VOLUME.getName().length();
            String suffix = series.getName().substring(sedimentVolumePrefixLength);
            return suffix.isEmpty();
        }
        else
        {
            return true;
        }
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
        // Parse the analysis points.
        parseAnalysisRecords(records);

        // Parse the result records.
        super.loadFromRecords(records, selection);

        setSelection(OutputControl.SELECTED);
    }

    /**
     * Each TimeSeriesType is attached to the most recent AnalysisPoint name and labelled with
     * getCurrentControl, which is "Unknown" without a time window. Unknown types are skipped, a
     * type seen before any AnalysisPoint lands under a null key, and records are not marked done.
     * Entries go straight into the map instead of through addEntry, so the analysis points are not
     * touched.
     */
    private void parseAnalysisRecords(List<ParameterLine> records)
    {
        String name = null;
        String partitioning = null;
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
