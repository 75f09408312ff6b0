package hms.model.optimization;

/**
 * Reads the value of an optimization target.
 */
@FunctionalInterface
interface ValueReader {
    /**
     * vals may be null for readers that take the value from the variable itself.
     */
    double read(OptimizationVariable opt, double[] vals);
}
