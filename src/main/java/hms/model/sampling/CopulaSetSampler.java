package hms.model.sampling;

import hms.model.copula.CopulaType;
import hms.model.data.distribution.ProbabilityDistribution;

/**
 * Moves the variable of a copula sampling method to the copula of the type the method selects, and
 * checks the set again when the method's distribution changes, since a variable takes part in a
 * copula only while it has one.
 */
final class CopulaSetSampler extends CopulaSampler {

    /** The copula set the method's variable may belong to. */
    private final CopulaSet set;

    /** The observed sampling method. */
    private final CopulaSamplingMethod method;

    /**
     * @param set      the copula set the method's variable may belong to
     * @param method   the copula sampling method of a variable
     * @param observed the method to observe, the same as method
     */
    CopulaSetSampler(CopulaSet set, CopulaSamplingMethod method, CopulaSamplingMethod observed) {
        super(observed);
        this.set = set;
        this.method = method;
    }

    @Override
    public void onCopulaChanged(CopulaType type) {
        set.onAdded(method.getContext());
    }

    @Override
    public void onDistributionChanged(ProbabilityDistribution distribution) {
        set.refresh();
    }
}
