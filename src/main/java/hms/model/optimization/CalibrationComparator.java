package hms.model.optimization;

import java.util.Comparator;

/**
 * Comparator used to sort a list of calibrations.
 */
public class CalibrationComparator implements Comparator {
    /**
     * Compare items.
     *
     * @param LHS the lhs
     * @param RHS the rhs
     * @return the int
     */
    public int compareItems(OptimizationAnalysis LHS, OptimizationAnalysis RHS) {
        // The order is the one defined by the analyses themselves.
        return (LHS.compareToOptimization(RHS));
    }

    /**
     * Compare.
     *
     * @param o1 the o 1
     * @param o2 the o 2
     * @return the int
     */
    @Override
    public int compare(Object o1, Object o2) {
        // Raw comparator: elements that are not OptimizationAnalysis throw ClassCastException.
        return (compareItems((OptimizationAnalysis) o1, (OptimizationAnalysis) o2));
    }

}
