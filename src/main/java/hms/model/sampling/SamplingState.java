package hms.model.sampling;

import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * Scoped container for sampling state
 *
 */
final class SamplingState {
    
    /** seed for RandomValueGenerator */
    private long seed;
    /** RandomValueGenerator for this SamplingState object */
    private RandomValueGenerator generator;
    /** CopulaSet object for this model */
    private CopulaSet sampler;
    
    private SamplingState() {
        // The seed starts at Long.MIN_VALUE and the generator stays null until setSeed. The
        // sampler stays null until initFromRecords or copyFrom runs, and writeTo needs it.
        seed = Long.MIN_VALUE;
        generator = null;
        sampler = null;
    }
    
    static SamplingState create() {
        return new SamplingState();
    }
    
    /**
     * Get the seed.
     *
     * @return Long seed
     */
    long getSeed() {
        return seed;
    }
    
    /**
     * Set the seed.
     *
     * @param seed the seed to set
     */
    void setSeed(long seed) {
        // Each call replaces the generator, so its sequence restarts from the new seed.
        this.seed = seed;
        generator = new RandomValueGenerator();
        generator.setSeed(this.seed);
    }
    
    /**
     * Get the generator.
     *
     * @return RandomValueGenerator
     */
    RandomValueGenerator getGenerator() {
        return generator;
    }
    
    /**
     * Get the sampler.
     *
     * @return CopulaSet
     */
    CopulaSet getSampler() {
        return sampler;
    }
    
    /**
     * Initialize from the user-entered records.
     *
     * @param records records from a model file containing the relevant records
     * @param model UncertaintyAnalysis
     */
    void initFromRecords(List<ParameterLine> records, UncertaintyAnalysis model) {
        // initialize and parse the records
        sampler = CopulaSet.fromRecords(records, model);

        // create a default sampler if no records parsed
        if (sampler == null) {
            // Used when the records yield no sampler. Both this method and copyFrom pass this
            // object's current seed to the sampler, which is Long.MIN_VALUE if setSeed has not run
            // yet.
            sampler = CopulaSet.forModel(model);
        }
        // save the seed
        sampler.setSeed(seed);
    }
    
    /**
     * Copy the specified object.
     *
     * @param original SamplingState
     * @param model UncertaintyAnalysis
     */
    void copyFrom(SamplingState original, UncertaintyAnalysis model) {
        // copy the sampling generator
        sampler = CopulaSet.fromCopy(original.sampler, model);
        // save the seed
        sampler.setSeed(seed);
    }
    
    public void writeTo(PrintWriter out) {
        // Throws NullPointerException unless initFromRecords or copyFrom has set the sampler.
        sampler.write(out);
    }
}
