package hms.model.sampling;

import hms.model.data.SeriesDescriptor;

import java.util.Set;

/**
 * An analysis point of a Monte Carlo analysis: a basin element and the time series of it that every
 * realization copies into the analysis' output.
 */
public class ParameterKind extends hms.model.AnalysisPoint {

    /** The analysis that holds the point. */
    private final FlowTableEvent simulation;

    /**
     * @param name       the name of the basin element at the point
     * @param simulation the analysis that holds the point
     */
    public ParameterKind(String name, FlowTableEvent simulation) {
        super(name, simulation);
        this.simulation = simulation;
    }

    /**
     * Copies the name and selected series of another point.
     *
     * @param other      the point to copy
     * @param simulation the analysis that holds the copy
     */
    ParameterKind(ParameterKind other, FlowTableEvent simulation) {
        super(other, simulation);
        this.simulation = simulation;
    }

    /**
     * @return the analysis that holds the point
     */
    public FlowTableEvent getSimulation() {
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
}
