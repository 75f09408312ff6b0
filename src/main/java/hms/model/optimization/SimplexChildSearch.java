package hms.model.optimization;

import hec.heclib.dss.HecPairedData;

import org.apache.commons.math3.optim.PointValuePair;

class SimplexChildSearch extends SimplexSearch {

    private SimplexChildObjective childObjective;

    /**
     * Creates a Child search from a Parent search
     *
     * @param s the Parent Simplex search
     * @param spec stores the search variables and setting
     */
    SimplexChildSearch(SimplexSearch s, OptimizationAnalysis spec) {
        super(s, spec);
        // If a call reaches getChildObjective before this line runs, the field is still null there
        // and is created lazily.
        childObjective = new SimplexChildObjective(this);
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
        // A child always starts a fresh simplex and never resumes from a base search.
        return false;
    }

    /**
     * Fetches the objective function, creating it if not already created
     */
    public SimplexChildObjective getChildObjective() {
        if (childObjective == null) {
            childObjective = new SimplexChildObjective(this);
        }
        return childObjective;
    }

    @Override
    public ObjectiveScaler getObjective() {
        // The objective and the objective function are the same SimplexChildObjective instance.
        return getChildObjective();
    }
}
