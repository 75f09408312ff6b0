package hms.model.sampling;

import hms.ParameterValue;
import hms.model.data.distribution.ProbabilityDistribution;

import org.apache.commons.math3.random.RandomGenerator;
import org.apache.commons.math3.random.Well19937c;

/**
 * random value generator provides an abstraction for the different sampler
 * implementations.
 *
 */
public class RandomValueGenerator {
    
    RandomGenerator random;
    
    public RandomValueGenerator() {
        // Sampling draws from a Well19937c generator, seeded through setSeed.
        random = new Well19937c();
    }
    
    /**
     * Set the seed for the sampling generator.
     *
     * @param seed long integer for seeding the Random object
     */
    public void setSeed(long seed) {
        random.setSeed(seed);
    }
    
    /**
     * Sample a value from the specified distribution
     * 
     * @param valIndex the index of the value to be sampled
     * @param pdf ProbabilityDistribution
     * @return the sampled value
     */
    public double sampleValue(int valIndex, ProbabilityDistribution pdf) {
        // get the sampled value from the distribution
        double value = pdf.getQuantile(random.nextDouble());
        // The value is the quantile of a uniform draw in [0,1). The special value
        // -3.4028234663852886E38 skips the shift so callers can still match it exactly.
        if(value == -3.4028234663852886E38) {
            return value;
        }
        // apply a shift if used
        ParameterValue shiftPV = pdf.getShift();
        if (shiftPV.isDefined()) {
            // Example: a quantile of 3.2 with a shift of 1.5 gives 4.7.
            value += shiftPV.value(); 
        }
        
        return value;
    }
    
}
