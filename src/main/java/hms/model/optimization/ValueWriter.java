package hms.model.optimization;

/**
 * Sets the value of an optimization target.
 */
@FunctionalInterface
interface ValueWriter {
    /**
     * Receives the value after any groundwater scaling.
     */
    void write(OptimizationVariable opt, double val);
}
