package hms.model.sampling;

/**
 * Moves a variable between the copulas of a set when its sampling method changes, and drops it
 * from them when it is disposed.
 */
final class CopulaSetVariableObserver extends AnalysisVariableObserver {

    /** The copula set the variable may belong to. */
    private final CopulaSet set;

    /** The observed variable. */
    private final AnalysisVariable variable;

    /**
     * @param set      the copula set the variable may belong to
     * @param variable the variable whose copula follows its sampling method
     * @param observed the variable to observe, the same as variable
     */
    CopulaSetVariableObserver(CopulaSet set, AnalysisVariable variable, AnalysisVariable observed) {
        super(observed);
        this.set = set;
        this.variable = variable;
    }

    @Override
    public void samplingMethodChanged(SamplingMethod method) {
        set.onAdded(variable);
    }

    @Override
    public void variableDisposed() {
        set.refresh();
    }
}
