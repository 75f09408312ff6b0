package hms.model.copula.repair;

import hms.util.MatrixValidator;

import org.apache.commons.math3.linear.RealMatrix;

/**
 * Stateless orchestration utility that applies a RepairStrategy repeatedly until the resultant matrix is accepted by the validator.
 */
public final class CorrelationRepairer {
    /**
     * @param R 	   	  Input (relatively) unconstrained correlation matrix.
     * @param strategy	  Repair strategy used to convert R into a valid correlation matrix.
     * @param jitterBase  Initial jitter level.
     * @param jitterScale Multiplier applied to the jitter level after each rejected attempt.
     * @return The first repaired correlation matrix that passes validation.
     */
    public static RealMatrix repairUntilPositiveDefinite(RealMatrix R, RepairStrategy strategy, double jitterBase, double jitterScale) {
        RealMatrix Rc = null;
        double jitter = jitterBase;

        // Each attempt repairs a fresh copy of R, because strategies may modify their input.
        // Jitter grows geometrically: base 1e-6 with scale 10 gives 1e-6, 1e-5, 1e-4. The loop
        // ends on a matrix that passes validation, or throws once the jitter stops changing or is no longer finite.
        for (boolean stop = false; !stop; ) {
            Rc = strategy.repair(R.copy(), jitter);

            if (MatrixValidator.isPositiveDefinite(Rc)) {
                stop = true;
            } else {
                double next = jitter * jitterScale;
                if (!Double.isFinite(next) || next == jitter) {
                    throw new IllegalStateException("Correlation matrix could not be repaired to a positive-definite matrix");
                }
                jitter = next;
            }
        }
        return Rc;
    }
}
