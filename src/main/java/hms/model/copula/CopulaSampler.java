package hms.model.copula;

/**
 * A sampler that produces multivariate uniform samples
 * U = [u₁, …, uₙ], each in [0, 1], representing the marginal CDF values
 * for each dimension.
 */
public sealed interface CopulaSampler permits GaussianCopula, StudentsTCopula {
    /**
     * Both implementations return a new array on each call, with one value per correlation matrix
     * row.
     */
    double[] sample();
}
