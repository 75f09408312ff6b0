package hms.model.sampling;

/**
 * Keeps a copula set in step with the analysis that holds it: when the analysis is updated, the
 * membership of the copulas is checked again against the analysis' variables.
 */
final class CopulaSetModelObserver extends UncertaintyAnalysisListener {

    /** The copula set to keep in step. */
    private final CopulaSet set;

    /**
     * @param set      the copula set to keep in step
     * @param model    the analysis that holds the set
     * @param observed the analysis to observe, the same as model
     */
    CopulaSetModelObserver(CopulaSet set, UncertaintyAnalysis model, UncertaintyAnalysis observed) {
        super(observed);
        this.set = set;
    }

    @Override
    public void onUpdate() {
        set.refresh();
    }
}
