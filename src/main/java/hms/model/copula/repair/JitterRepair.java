package hms.model.copula.repair;

import org.apache.commons.math3.linear.RealMatrix;

/**
 * Repairs an invalid correlation matrix by adding diagonal jitter and re-normalizing.
 */
final class JitterRepair implements RepairStrategy {
    @Override
    public RealMatrix repair(RealMatrix R, double jitter) {
        int n = R.getRowDimension();

        // Mutates R in place. Adding jitter to the diagonal raises every eigenvalue by that
        // amount. The raised diagonal is kept apart, since the loop below sets it to 1 before
        // the entries of later columns are scaled by it.
        double[] diagonal = new double[n];
        for (int i = 0; i < n; i++) {
            R.addToEntry(i, i, jitter);
            diagonal[i] = R.getEntry(i, i);
        }

        for (int i = 0; i < n; i++) {
            // Writes both triangles from the upper one so the result stays symmetric. Each
            // diagonal entry ends at exactly 1.
            for (int j = i; j < n; j++) {
                double entry   = R.getEntry(i, j);
                double scale   = Math.sqrt(diagonal[i] * diagonal[j]);
                double normalized   = (i == j) ? 1.0 : (entry / scale); // Ensure unity diagonal

                R.setEntry(i, j, normalized);
                R.setEntry(j, i, normalized);
            }
        }

        return R;
    }
}
