package hms.util;

import hms.ValidationResult;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.CholeskyDecomposition;
import org.apache.commons.math3.linear.EigenDecomposition;
import org.apache.commons.math3.linear.NonPositiveDefiniteMatrixException;
import org.apache.commons.math3.linear.NonSquareMatrixException;
import org.apache.commons.math3.linear.NonSymmetricMatrixException;
import org.apache.commons.math3.linear.RealMatrix;

/**
 * Checks correlation matrices before the copula samplers use them.
 */
public final class MatrixValidator {

    /** Tolerance for symmetry and for eigenvalues that are zero within rounding. */
    private static final double TOLERANCE = 1.0e-10;

    private MatrixValidator() {
    }

    /**
     * Checks a correlation matrix for the given number of variables: present, square of that
     * size and symmetric, finite, and positive semidefinite, in that order.
     *
     * @param matrix the matrix
     * @param size   the number of variables
     * @return success, or the first fault found
     */
    public static ValidationResult validate(double[][] matrix, int size) {
        if (matrix == null || matrix.length == 0) {
            return ValidationResult.of(MatrixStatus.NULL_MATRIX);
        }
        if (matrix.length != size) {
            return ValidationResult.of(MatrixStatus.WRONG_DIMENSIONS);
        }
        for (double[] row : matrix) {
            if (row == null || row.length != size) {
                return ValidationResult.of(MatrixStatus.WRONG_DIMENSIONS);
            }
            for (double entry : row) {
                if (!Double.isFinite(entry)) {
                    return ValidationResult.of(MatrixStatus.NON_FINITE_ENTRY);
                }
            }
        }
        for (int i = 0; i < size; i++) {
            for (int j = i + 1; j < size; j++) {
                if (Math.abs(matrix[i][j] - matrix[j][i]) > TOLERANCE) {
                    return ValidationResult.of(MatrixStatus.WRONG_DIMENSIONS);
                }
            }
        }
        double[] eigenvalues = new EigenDecomposition(new Array2DRowRealMatrix(matrix)).getRealEigenvalues();
        for (double eigenvalue : eigenvalues) {
            if (eigenvalue < -TOLERANCE) {
                return ValidationResult.of(MatrixStatus.NOT_POSITIVE_SEMIDEFINITE);
            }
        }
        return ValidationResult.success();
    }

    /**
     * @param matrix a symmetric matrix
     * @return whether it has a Cholesky decomposition, that is, is positive definite
     */
    public static boolean isPositiveDefinite(RealMatrix matrix) {
        try {
            new CholeskyDecomposition(matrix);
            return true;
        } catch (NonPositiveDefiniteMatrixException | NonSquareMatrixException | NonSymmetricMatrixException ex) {
            return false;
        }
    }
}
