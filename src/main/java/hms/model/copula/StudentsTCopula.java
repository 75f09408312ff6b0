package hms.model.copula;

import org.apache.commons.math3.distribution.ChiSquaredDistribution;
import org.apache.commons.math3.distribution.TDistribution;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.random.CorrelatedRandomVectorGenerator;
import org.apache.commons.math3.random.GaussianRandomGenerator;
import org.apache.commons.math3.random.MersenneTwister;

/**
 * Generates uniform samples U ∈ [0,1]ⁿ with Student's t copula dependence.
 * <p>
 * Algorithm:
 * z ~ MVN(0, Σ)
 * v ~ χ²(ν)
 * y = z * sqrt(ν / v)
 * u = T_ν(y) where T_ν is the univariate Student's t CDF with ν dof
 */
public final class StudentsTCopula implements CopulaSampler {

    private final CorrelatedRandomVectorGenerator mvn;
    private final TDistribution tDist;
    private final ChiSquaredDistribution chi2;

    public StudentsTCopula(RealMatrix correlation, long seed, double dof, double reg) {
        // Rejects dof below 1 before any generator is built.
        if (dof < 1.0) {
            throw new IllegalArgumentException(
                    "Degrees of freedom must be 1 or greater");
        }

        double[] mean = new double[correlation.getRowDimension()];

        var rng = new MersenneTwister(seed);
        GaussianRandomGenerator mvnRng = new GaussianRandomGenerator(rng);

        this.mvn = new CorrelatedRandomVectorGenerator(
                mean,
                correlation,
                reg,
                mvnRng
        );

        // The chi-squared and t distributions share the MersenneTwister that feeds the normal
        // generator. One seed therefore fixes the whole sequence, and draws from one distribution
        // shift the others.
        this.chi2 = new ChiSquaredDistribution(rng, dof);
        this.tDist = new TDistribution(rng, dof);
    }

    @Override
    public double[] sample() {
        // 1. z ~ MVN(0, Σ)
        double[] z = mvn.nextVector();

        // 2. v ~ χ²(ν)
        double v = chi2.sample();
        // A single scale shared by every component of the vector is what makes y multivariate t.
        // Example: ν=4 and v=1 give scale 2.
        double scale = Math.sqrt(tDist.getDegreesOfFreedom() / v);

        // 3. y = z * sqrt(ν / v)
        // 4. u = T_ν(y)
        double[] u = new double[z.length];
        for (int i = 0; i < z.length; i++) {
            double y = z[i] * scale;
            // Uses the same ν as chi2, so T_ν maps each y into [0,1].
            u[i] = tDist.cumulativeProbability(y);
        }

        return u;
    }
}
