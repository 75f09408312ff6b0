/*
 * Draws correlated standard-normal vectors and maps each component through the standard normal
 * CDF, giving one uniform marginal per row of the correlation matrix. The constructor wires a
 * seeded Mersenne Twister into the correlated generator, so equal seeds and matrices reproduce the
 * same sequence of samples.
 */
package hms.model.copula;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.random.CorrelatedRandomVectorGenerator;
import org.apache.commons.math3.random.GaussianRandomGenerator;
import org.apache.commons.math3.random.MersenneTwister;

/**
 * Generates uniform samples U ∈ [0,1]ⁿ with Gaussian copula dependence.
 * <p>
 * Samples MVN(0, Σ), applies elementwise N(0,1) CDF to each component.
 */
public final class GaussianCopula implements CopulaSampler {

    private final CorrelatedRandomVectorGenerator mvn;
    private final NormalDistribution stdNormal;

    public GaussianCopula(RealMatrix correlation, long seed, double reg) {
        double[] mean = new double[correlation.getRowDimension()];

        var rng = new MersenneTwister(seed);
        GaussianRandomGenerator mvnRng = new GaussianRandomGenerator(rng);

        // Zero mean vector; columns whose remaining diagonal falls below reg are treated as
        // dependent and dropped, which lets positive semi-definite matrices through.
        this.mvn = new CorrelatedRandomVectorGenerator(
                mean,
                correlation,
                reg,
                mvnRng
        );

        this.stdNormal = new NormalDistribution(0.0, 1.0);
    }

    @Override
    public double[] sample() {
        // 1. MVN(0, R)
        double[] z = mvn.nextVector();

        // 2. Φ(z_i) -> maps to (0,1)
        double[] u = new double[z.length];
        for (int i = 0; i < z.length; i++) {
            // Example: z = 0 gives 0.5 and z ≈ 1.96 gives about 0.975.
            u[i] = stdNormal.cumulativeProbability(z[i]);
        }

        return u;
    }
}
