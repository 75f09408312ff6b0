package hms.model.optimization;

/**
 * Search listener for the convergence of a search method
 */
public class ConvergenceCheck extends SearchListener {
    /**
     * Construct a new ConvergenceCheck for the provided search method
     * @param method the search method for which to determine convergence
     */
    public ConvergenceCheck(SearchMethod method) {
        // The search method is passed unchanged to the SearchListener base.
        super(method);
    }

    public void setToleranceType(ToleranceType t) {
    }

}
