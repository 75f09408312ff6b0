package hms.model.sampling;

import hms.model.data.distribution.DistributionType;
import hms.model.data.distribution.ProbabilityDistribution;

/**
 * Get the associated distribution and identify which type the user has selected.
 *
 */
public interface DistributionProvider { 
    
    /**
     * get or create a ProbabilityDistribution based on specified type
     * 
     * @param distType type of distribution
     * @return ProbabilityDistribution
     */
    ProbabilityDistribution distributionFor(DistributionType distType);

    /**
     * Get the associated distribution and identify which type the user has selected.
     *
     * @return ProbabilityDistribution
     */
    ProbabilityDistribution getDistribution(); 
}
