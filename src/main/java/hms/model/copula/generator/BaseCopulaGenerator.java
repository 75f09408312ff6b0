/*
 * Holds the state shared by the concrete copula generators: a seed, a variable list and the
 * correlation matrix that CorrelationMatrix keeps in step with that list. Variables must be added
 * before a matrix is set or read, because setCorrelation copies only as many rows and columns as
 * there are variables. Subclasses build their sampler from getCorrelationMatrix, getSeed and
 * getEpsilon, and extend writeCorrelation and readConfig for extra settings.
 */
package hms.model.copula.generator;

import hms.model.sampling.SampledDimension;
import hms.model.copula.repair.CorrelationMatrix;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.math3.linear.BlockRealMatrix;
import org.apache.commons.math3.linear.RealMatrix;

/**
 * Common base class for copula generators.
 */
abstract class BaseCopulaGenerator implements ExtendedCopulaGenerator {
    private final CorrelationMatrix correlation;
    /**
     * Stays at Long.MIN_VALUE until setSeed is called, and that value is then handed to the
     * sampler.
     */
    private long seed = Long.MIN_VALUE;

    private final double epsilon = 1e-10; // Small-value threshold for the correlated vector generator, allowing positive semi-definite (PSD) rather than strictly positive-definite (PD) matrices

    BaseCopulaGenerator() {
        this.correlation = CorrelationMatrix.of(Collections.emptyList());
    }

    public long getSeed() {
        return seed;
    }

    @Override
    public void setSeed(long seed) {
        this.seed = seed;
    }

    @Override
    public void addVariable(SampledDimension variable) {
        correlation.add(variable);
    }

    @Override
    public void removeVariable(SampledDimension variable) {
        correlation.remove(variable);
    }

    @Override
    public List<SampledDimension> getVariables() {
        return correlation.getVariables();
    }

    public double[][] getCorrelation() {
        return correlation.getMatrix();
    }

    public void setCorrelation(double[][] S) {
        correlation.setMatrix(S);
    }

    public double getEpsilon() {
        return epsilon;
    }

    /**
     * Wraps a fresh copy of the stored matrix, so a sampler built from it is unaffected by later
     * edits here.
     */
    RealMatrix getCorrelationMatrix() {
        double[][] R = correlation.getMatrix();
        return new BlockRealMatrix(R);
    }

    @Override
    public void writeCorrelation(PrintWriter pw) {
        for (double[] row : getCorrelation()) {
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < row.length; i++) {
                if (i > 0) sb.append(' ');
                sb.append(row[i]);
            }

            pw.println("          Correlation Row: " + sb.toString());
        }
    }

    @Override
    public void readConfig(List<ParameterLine> parms) {
	    // Every CorrelationRow line is collected in input order and marked done; other lines are
	    // left for subclasses.
	    List<double[]> rows = new ArrayList<>();

	    for (ParameterLine line : parms) {
            if (line.getKey().equalsIgnoreCase("CorrelationRow")) {
                rows.add(parseRow(line.getValue()));
		        line.setDone(true);
			}
		}

		// With no rows found the existing matrix is kept; otherwise fewer or shorter rows than the
		// variable count throw ArrayIndexOutOfBoundsException, and extra entries are dropped.
		if (!rows.isEmpty()) {
			setCorrelation(rows.toArray(new double[0][]));
	    }
	}

	private static double[] parseRow(String rowText) {
        // Example: "  1 0.4 " splits to [1.0, 0.4]; a non-numeric token throws
        // NumberFormatException.
        String[] tokens = rowText.trim().split("\\s+");
        double[] row = new double[tokens.length];

        for (int i = 0; i < tokens.length; i++) {
            row[i] = Double.parseDouble(tokens[i]);
        }
        return row;
    }
}
