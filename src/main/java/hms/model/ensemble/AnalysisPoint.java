package hms.model.ensemble;

import hms.model.data.SeriesDescriptor;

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
}
