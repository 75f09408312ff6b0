package hms.model.project;

/**
 * The kinds of compute that a project holds: simulation runs, optimization trials, forecasts,
 * depth-area, ensemble, frequency and uncertainty analyses.
 */
public enum ComputeType {
    RUN("Simulation Run"),
    TRIAL("Optimization Trial"),
    OPTIM_ANALYSIS("Optimization Analysis"),
    FORECAST("Forecast Alternative"),
    DEPTH_AREA("Depth Area Analysis"),
    ENSEMBLE_ANALYSIS("Ensemble Analysis"),
    FREQUENCY_ANALYSIS("Frequency Analysis"),
    MONTE_CARLO("Uncertainty Analysis");

    private final String label;

    ComputeType(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
