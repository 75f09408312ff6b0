package hms.model.copula.repair;

import org.apache.commons.math3.linear.RealMatrix;

/**
 * Defines a strategy for repairing (regularizing) a correlation matrix R, given a jitter level.
 */
@FunctionalInterface
public interface RepairStrategy {
    /**
     * Implementations may modify R and return it, so pass a copy if the original is still needed.
     */
    RealMatrix repair(RealMatrix R, double jitter);

    /**
     * NONE yields null, so callers must check before calling repair.
     */
    static RepairStrategy forMethod(RepairMethod m) {
        return switch (m) {
            case NONE					   -> null;
            case JITTER					   -> new JitterRepair();
            case NEAREST_POSITIVE_DEFINITE -> new NearestPositiveDefiniteRepair();
        };
    }
}
