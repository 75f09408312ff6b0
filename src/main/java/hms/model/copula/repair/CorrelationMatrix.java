/*
 * Keeps a list of variables and a square matrix whose row and column i belong to variable i, and
 * changes both together on add and remove. A new instance starts as the identity for its
 * variables, and all matrix reads and writes go through copies, so callers never hold the internal
 * arrays. Variables are identified by name.
 */
package hms.model.copula.repair;

import hms.model.sampling.SampledDimension;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Owns a correlation matrix and all knowledge of variable indexing.
 * All structural mutations (add / remove) happen here.
 */
public final class CorrelationMatrix {
    private final List<SampledDimension> variables;
    private double[][] matrix;

    private CorrelationMatrix(List<SampledDimension> vars) {
        this.variables = new ArrayList<>(vars);
        this.matrix = identity(vars.size());
    }

    public static CorrelationMatrix of(List<SampledDimension> vars) {
        return new CorrelationMatrix(vars);
    }

    /**
     * Appends without checking for an existing name. Example: [[1, 0.3], [0.3, 1]] becomes [[1,
     * 0.3, 0], [0.3, 1, 0], [0, 0, 1]], so the new variable starts uncorrelated.
     */
    public void add(SampledDimension v) {
        int n = variables.size();
        variables.add(v);

        double[][] R = new double[n + 1][n + 1];

        for (int i = 0; i < n; i++) {
            System.arraycopy(matrix[i], 0, R[i], 0, n);
            R[i][n] = 0.0;
            R[n][i] = 0.0;
        }

        R[n][n] = 1.0;
        matrix = R;
    }

    /**
     * Removes only the first variable with a matching name and does nothing if none matches.
     * Example: removing index 1 of a 3x3 matrix keeps rows and columns 0 and 2.
     */
    public void remove(SampledDimension v) {
        int idx = indexOf(v);
        if (idx == -1) return;

        variables.remove(idx);

        int n = matrix.length;
        double[][] R = new double[n - 1][n - 1];

        int ri = 0;
        for (int i = 0; i < n; i++) {
            if (i == idx) continue;
            int rj = 0;
            for (int j = 0; j < n; j++) {
                if (j == idx) continue;
                R[ri][rj++] = matrix[i][j];
            }
            ri++;
        }

        matrix = R;
    }

    public List<SampledDimension> getVariables() {
        return new ArrayList<>(variables);
    }

    /**
     * The size comes from the variable count, not from S, so S must have at least that many rows
     * and columns.
     */
    public void setMatrix(double[][] S) {
        int n = variables.size();
        matrix = new double[n][n];
        for (int i = 0; i < n; i++) {
            System.arraycopy(S[i], 0, matrix[i], 0, n);
        }
    }

    public double[][] getMatrix() {
        int n = matrix.length;
        double[][] copy = new double[n][n];
        for (int i = 0; i < n; i++) {
            System.arraycopy(matrix[i], 0, copy[i], 0, n);
        }
        return copy;
    }

    private static double[][] identity(int n) {
        double[][] R = new double[n][n];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                R[i][j] = i == j ? 1.0 : 0.0;
            }
        }
        return R;
    }

    private int indexOf(SampledDimension v) {
        for (int i = 0; i < variables.size(); i++) {
            if (Objects.equals(v.getName(), variables.get(i).getName())) {
                return i;
            }
        }
        return -1;
    }
}
