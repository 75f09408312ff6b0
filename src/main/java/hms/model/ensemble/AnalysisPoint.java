package hms.model.ensemble;

import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.data.StatisticType;
import hms.model.data.results.EnsembleStatisticsWriter;
import hms.results.EnsembleAnalysisResults;
import hms.results.cache.TimeSeriesResultsManager;

import java.util.Set;

/**
 * An analysis point of an ensemble analysis: a basin element whose results the member computes
 * combine into statistics.
 */
public class AnalysisPoint extends hms.model.AnalysisPoint {

    private final EnsembleAnalysis analysis;

    /**
     * @param name name of the basin element at the point
     * @param analysis the analysis that holds the point
     */
    public AnalysisPoint(String name, EnsembleAnalysis analysis) {
        super(name, analysis);
        this.analysis = analysis;
    }

    /**
     * @return the analysis that holds the point
     */
    public EnsembleAnalysis getAnalysis() {
        return analysis;
    }

    /**
     * Every time series type selected for the point is one its element computes, since the point
     * is only offered the types of its element.
     */
    @Override
    protected Set<SeriesDescriptor> getSupportedTypes() {
        return Set.copyOf(getTimeSeriesTypes());
    }

    /**
     * Adds the series that a member computed for the point's element to the statistics of its
     * kind. A kind the element does not compute is left out.
     *
     * @param basin      the basin model the member computed
     * @param outputFile the file the statistics are written to
     */
    void addMember(BasinModel basin, String outputFile) {
        BasinElement element = basin.getElement(getName());
        if (element == null) {
            return;
        }
        for (SeriesDescriptor type : getTimeSeriesTypes()) {
            EnsembleStatisticsWriter writer = findResult(type);
            ManagedTimeSeries series = element.getSeries(type);
            if (writer != null && series != null) {
                writer.addEnsembleSample(series, outputFile);
            }
        }
    }

    /**
     * Writes the statistics of the members' series of each kind that they computed, and lists
     * each statistic's record in the analysis's results.
     *
     * @param store        the analysis's results
     * @param resultWriter the output settings of the analysis
     * @param outputFile   the file the statistics are written to
     * @param unitSystem   the unit system of the statistics
     */
    void writeStatistics(EnsembleAnalysisResults store, TimeSeriesResultsManager<?> resultWriter, String outputFile,
            int unitSystem) {
        for (EnsembleStatisticsWriter writer : results) {
            // A writer without a sample has no series to name its records after.
            if (writer.getRecordName(unitSystem).isEmpty()) {
                continue;
            }
            writer.setDataStore(resultWriter);
            writer.setDssFileName(analysis.getName());
            writer.writeStatistics(unitSystem);
            for (StatisticType statistic : StatisticType.values()) {
                if (statistic != StatisticType.UNMODIFIED) {
                    SeriesDescriptor descriptor = SeriesDescriptor.of(writer.getOwner().getType(), writer.getOwner().getLabel());
                    descriptor.setStatistic(statistic);
                    store.addTimeSeries(this, descriptor, writer.getRecordName(unitSystem), outputFile,
                            writer.getStatisticPathname(statistic));
                }
            }
        }
    }
}
