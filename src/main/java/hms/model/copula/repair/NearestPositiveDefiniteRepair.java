/*
 * Moves a correlation matrix toward a nearby one that is positive definite with a unit diagonal by
 * alternating two projections. Each pass subtracts the Dykstra correction D, projects onto
 * matrices with eigenvalues of at least 1e-10, stores the new correction, then sets the diagonal
 * to 1. Passes stop after 100 iterations, or once the relative changes of the eigenvalue step, of
 * the unit-diagonal result and between the two all reach the tolerance.
 */
package hms.model.copula.repair;

import org.apache.commons.math3.linear.EigenDecomposition;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;

/**
 * Nearest correlation matrix repair:
 * alternating projections with Dykstra's correction.
 * Iterates toward the closest correlation matrix (unit diagonal) with minimal Frobenius distance.
 */
final class NearestPositiveDefiniteRepair implements RepairStrategy {
    /**
     * Sixteen units in the last place of 1.0, about 3.6e-15.
     */
    private static final double tolerance = 16 * Math.ulp(1.0);

    @Override
    public RealMatrix repair(RealMatrix R, double jitter) {
        int n = R.getRowDimension();

        RealMatrix Y = R.copy();
        RealMatrix S = R.copy();
        RealMatrix D = MatrixUtils.createRealMatrix(n, n);

        final int maxIterations = 100;

        double errPositiveDefinite = Double.POSITIVE_INFINITY;
        double errOtherConstraints = Double.POSITIVE_INFINITY;
        double errBoth = Double.POSITIVE_INFINITY;

        // The errors start infinite so at least one pass runs, and the test is negated so a NaN
        // error keeps iterating instead of stopping early.
        for (int i = 1; i <= maxIterations && !(Math.max(Math.max(errPositiveDefinite, errOtherConstraints), errBoth) <= tolerance); i++) {
            RealMatrix R1 = Y.copy();
            // Only the eigenvalue projection gets a correction term; fixing the diagonal projects
            // onto an affine set and needs none.
            RealMatrix R2 = Y.subtract(D);
            RealMatrix R3 = projectPositiveDefinite(R2);
            D = R3.subtract(R2);

            RealMatrix previousS = S.copy();
            S = R3.copy();
            setUnitDiagonal(S);

            errPositiveDefinite = relativeChange(R3.subtract(R1), R3);
            errOtherConstraints = relativeChange(S.subtract(previousS), S);
            errBoth = relativeChange(S.subtract(R3), S);
            Y = S.copy();
        }

        return Y;
    }

    /**
     * Projects onto the positive-definite cone by flooring eigenvalues, then symmetrizes.
     */
    private static RealMatrix projectPositiveDefinite(RealMatrix R) {
        EigenDecomposition eigenDecomp = new EigenDecomposition(R);
        double[] eigenvalues = eigenDecomp.getRealEigenvalues();
        RealMatrix eigenvectors = eigenDecomp.getV();

        for(int index = 0; index < eigenvalues.length; ++index) {
            eigenvalues[index] = Math.max(eigenvalues[index], 1e-10); // Small eigenvalue floor SPSD to SPD
        }

        RealMatrix R3 = eigenvectors.multiply(MatrixUtils.createRealDiagonalMatrix(eigenvalues)).multiply(eigenvectors.transpose());
        // Averaging with the transpose removes the small asymmetry that rounding leaves in V Λ Vᵀ.
        return R3.add(R3.transpose()).scalarMultiply(0.5);
    }

    private static void setUnitDiagonal(RealMatrix R) {
        for(int k = 0; k < R.getRowDimension(); ++k) {
            R.setEntry(k, k, 1.0);
        }
    }

    private static double relativeChange(RealMatrix Rc1, RealMatrix Rc2) {
        return frobeniusNorm(Rc1) / frobeniusNorm(Rc2);
    }

    private static double frobeniusNorm(RealMatrix R) {
        double sum = 0.0;

        for (int i = 0; i < R.getRowDimension(); i++) {
            for (int j = 0; j < R.getColumnDimension(); j++) {
                double x = R.getEntry(i, j);
                sum += x * x;
            }
        }
        return Math.sqrt(sum);
    }
}
