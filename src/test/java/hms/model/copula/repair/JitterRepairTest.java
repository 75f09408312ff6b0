package hms.model.copula.repair;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.RealMatrix;
import org.junit.jupiter.api.Test;

/** Jitter repair scales a jittered matrix back to a unit diagonal, as the correlation dialog asks. */
class JitterRepairTest {

    /**
     * A correlation of 1.5 first passes once a jitter of 1 is added, and the jittered matrix
     * scaled by its diagonal of 2 gives 0.75 on both sides of the diagonal.
     */
    @Test
    void jitteredMatrixIsScaledByItsWholeDiagonal() {
        RealMatrix invalid = new Array2DRowRealMatrix(new double[][] {{1.0, 1.5}, {1.5, 1.0}});
        RealMatrix repaired = CorrelationRepairer.repairUntilPositiveDefinite(invalid,
                RepairStrategy.forMethod(RepairMethod.JITTER), 1e-12, 10.0);
        assertEquals(0.75, repaired.getEntry(0, 1), 1e-9);
        assertEquals(0.75, repaired.getEntry(1, 0), 1e-9);
        assertEquals(1.0, repaired.getEntry(1, 1), 0.0);
    }
}
