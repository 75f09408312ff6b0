package hms.model.copula.generator;

import hms.model.copula.CopulaSampler;
import hms.model.copula.CopulaType;
import hms.model.copula.GaussianCopula;

/**
 * Gaussian CopulaGenerator implementation, which holds the config (seed, correlation matrix, variables, etc.) and generates a singular GaussianCopula.
 */
public final class GaussianGenerator extends BaseCopulaGenerator {
    @Override
    public CopulaSampler createCopula() {
        // Each call builds a new sampler from the current matrix and seed. Two samplers created
        // without changing the seed produce identical sequences.
        var R   = getCorrelationMatrix();

        long seed = getSeed();

        double eps = getEpsilon();

        return new GaussianCopula(R, seed, eps);
    }

    @Override
    public CopulaType getType() {
		return CopulaType.GAUSSIAN;
	}
}
