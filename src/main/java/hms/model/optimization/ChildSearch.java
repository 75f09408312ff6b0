package hms.model.optimization;

import hec.heclib.dss.HecPairedData;

import org.apache.commons.math3.optim.PointValuePair;

/**
 * The ChildSearch class provides distributed processing for a Differential Evolution search.
 */
class ChildSearch extends DifferentialEvolutionSearch {

    private ChildObjective objective;

    /**
     * Creates a Child search from a Parent search
     *
     * @param parentSearch the Parent search creating this search
     * @param spec         stores the search variables and setting
     */
    ChildSearch(DifferentialEvolutionSearch parentSearch, OptimizationAnalysis spec) {
        super(parentSearch, spec);
        // If a call reaches getChildObjective before this line runs, the field is still null there
        // and is created lazily.
        objective = new ChildObjective(this);
    }

    @Override
    protected HecPairedData createPairedData(String specName) {
        HecPairedData p = super.createPairedData(specName);
        // Uses the B part of the first objective series; an empty series list makes getFirst
        // throw.
        String text = getObjectiveSeries().getFirst().getBPart();
        p.setBPart(text);
        return p;
    }

    @Override
    void writeResults(PointValuePair global, PointValuePair residual) {
        // Passes this search to the shared overload of writeResults.
        writeResults(this, global, residual);
    }

    @Override
    protected boolean isContinuation() {
        // A child always starts a fresh search and never resumes from a base search's simplex or
        // counters.
        return false;
    }

    /**
     * Fetches the objective function, creating it if not already created.
     */
    public ChildObjective getChildObjective() {
        if (objective == null) {
            objective = new ChildObjective(this);
        }
        return objective;
    }

    @Override
    public PopulationEvaluator getSearchState() {
        // The evaluator and the objective function are the same ChildObjective instance.
        return getChildObjective();
    }
}
