/*
 * Checks the status MatrixValidator reports for an accepted 2x2 correlation matrix and for each
 * rejected input, and that isPositiveDefinite turns down the same 3x3 matrix the validator
 * rejects.
 */
package hms.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.junit.jupiter.api.Test;

/** Correlation matrices are checked before the copula samplers use them. */
class MatrixValidatorTest {

    /** Each fault is named, in the order the checks run. */
    @Test
    void namesEachFault() {
        assertTrue(MatrixValidator.validate(new double[][] {{1, 0.5}, {0.5, 1}}, 2).isValid());
        assertEquals(MatrixStatus.NULL_MATRIX, MatrixValidator.validate(null, 2).getStatus());
        assertEquals(MatrixStatus.WRONG_DIMENSIONS, MatrixValidator.validate(new double[][] {{1, 0.5}, {0.5, 1}}, 3).getStatus());
        // The size matches here, but the off-diagonal entries differ (0.5 against 0.2), and this
        // asymmetry is reported under WRONG_DIMENSIONS.
        assertEquals(MatrixStatus.WRONG_DIMENSIONS, MatrixValidator.validate(new double[][] {{1, 0.5}, {0.2, 1}}, 2).getStatus());
        assertEquals(MatrixStatus.NON_FINITE_ENTRY, MatrixValidator.validate(new double[][] {{1, Double.NaN}, {Double.NaN, 1}}, 2).getStatus());
        double[][] inconsistent = {{1, 0.9, -0.9}, {0.9, 1, 0.9}, {-0.9, 0.9, 1}};
        // Rows one and two, and two and three, correlate at 0.9, yet one and three at -0.9; the
        // determinant is 1 + 2(0.9)(0.9)(-0.9) - 3(0.81) = -2.888, so no set of variables can have
        // these correlations.
        assertEquals(MatrixStatus.NOT_POSITIVE_SEMIDEFINITE, MatrixValidator.validate(inconsistent, 3).getStatus());
        assertFalse(MatrixValidator.isPositiveDefinite(new Array2DRowRealMatrix(inconsistent)));
    }
}
