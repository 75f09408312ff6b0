package hms.model.sampling;

import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.data.StatisticType;
import hms.model.data.results.EnsembleStatisticsWriter;
import hms.results.cache.TimeSeriesResultsManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An analysis point of a Monte Carlo analysis: a basin element and the time series of it that every
 * realization copies into the analysis' output.
 */
public class AnalysisPoint extends hms.model.AnalysisPoint {

    /** The analysis that holds the point. */
    private final UncertaintyAnalysis simulation;

    /** The statistics writers that took a series of a realization since the compute started. */
    private final Set<EnsembleStatisticsWriter> sampled = new HashSet<>();

    /**
     * @param name       the name of the basin element at the point
     * @param simulation the analysis that holds the point
     */
    public AnalysisPoint(String name, UncertaintyAnalysis simulation) {
        super(name, simulation);
        this.simulation = simulation;
    }

    /**
     * Copies the name and selected series of another point.
     *
     * @param other      the point to copy
     * @param simulation the analysis that holds the copy
     */
    AnalysisPoint(AnalysisPoint other, UncertaintyAnalysis simulation) {
        super(other, simulation);
        this.simulation = simulation;
    }

    /**
     * @return the analysis that holds the point
     */
    public UncertaintyAnalysis getSimulation() {
        return simulation;
    }

    /**
     * Every series selected for the point is one its element computes, since the results writer
     * only offers the series of the element.
     */
    @Override
    protected Set<SeriesDescriptor> getSupportedTypes() {
        return Set.copyOf(getTimeSeriesTypes());
    }

    /**
     * Starts the statistics of a compute afresh: one writer a selected series, none sampled yet.
     */
    void startStatistics() {
        rebuildResults();
        sampled.clear();
    }

    /**
     * Adds the series that the realization computed last for the point's element to the
     * statistics of its kind. A kind the element does not compute is left out.
     *
     * @param basin      the basin model the realization computed
     * @param outputFile the file the statistics are written to
     */
    void addRealization(BasinModel basin, String outputFile) {
        BasinElement element = basin.getElement(getName());
        if (element == null) {
            return;
        }
        for (SeriesDescriptor type : getTimeSeriesTypes()) {
            EnsembleStatisticsWriter writer = findResult(type);
            ManagedTimeSeries series = element.getSeries(type);
            if (writer != null && series != null) {
                writer.addEnsembleSample(series, outputFile);
                sampled.add(writer);
            }
        }
    }

    /**
     * Writes the statistics of the realizations of each sampled series under the analysis' own F
     * part, for the intervals the results writer keeps of the series.
     *
     * @param resultWriter the output settings of the analysis
     * @param outputFile   the file the statistics are written to
     * @param unitSystem   the unit system of the statistics
     * @return the records written, one a statistic of each series, each named by its series type
     *     and statistic
     */
    List<HmsTimeSeries> writeStatistics(TimeSeriesResultsManager<?> resultWriter, String outputFile, int unitSystem) {
        List<HmsTimeSeries> records = new ArrayList<>();
        for (EnsembleStatisticsWriter writer : results) {
            if (!sampled.contains(writer)) {
                continue;
            }
            writer.setDataStore(resultWriter);
            writer.setDssFileName(simulation.getPathnameFPart());
            writer.writeStatistics(unitSystem);
            for (StatisticType statistic : StatisticType.values()) {
                if (statistic == StatisticType.UNMODIFIED) {
                    continue;
                }
                SeriesDescriptor descriptor = SeriesDescriptor.of(writer.getOwner().getType(), writer.getOwner().getLabel());
                descriptor.setStatistic(statistic);
                HmsTimeSeries record = new HmsTimeSeries();
                record.setDSSFileName(outputFile);
                record.setPathname(writer.getStatisticPathname(statistic));
                record.setDescriptor(descriptor);
                records.add(record);
            }
        }
        return records;
    }
}
