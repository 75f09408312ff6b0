package hms.model.sampling;

import hms.model.project.AbstractComputeRun;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class implements table sampling with same-index random sampling.  That 
 * is, each input value 1..n will be associated with the same value taken 
 * randomly from the parameter table.
 * 
 */
public class SpecifiedRandomSameIndexMethod extends TableSamplingMethod {
	
	/** A local cache of every index currently used in a simulation. */
	private final Map<Integer, Integer> indexCache;

	/** An operator to take random values out of the sampled table. */
	private Random random;

	/**
	 * Creates a new sampling method for the given owner.
	 * 
	 * @param owner The AnalysisVariable that will hold this SpecifiedRandomSameIndexMethod.
	 */
	public SpecifiedRandomSameIndexMethod(AnalysisVariable owner) {
		super(owner);

		this.indexCache = new ConcurrentHashMap<Integer, Integer>();
		this.random = new Random();
		
		// Seeding from the run options makes the index sequence repeatable for a given seed.
		resetSeed();
	}
	
	/**
	 * Returns the type of this sampling method (SPECIFIED_RANDOM_SAME_INDEX).
	 * 
	 * @return Type of this sampling method.
	 */
	@Override
	public SamplingMethodType getType() {
		return SamplingMethodType.SPECIFIED_RANDOM_SAME_INDEX;
	}

	/**
	 * Creates a SpecifiedRandomSameIndexMethod that is a copy of the given 
	 * SpecifiedRandomSameIndexMethod.
	 * 
	 * @param smp The object to copy.
	 * @param owner The AnalysisVariable that will own the copy.
	 */
	public SpecifiedRandomSameIndexMethod(SpecifiedRandomSameIndexMethod smp,
			AnalysisVariable owner) {
		super(smp, owner);

		// Seeded from the source's run options. The cached choices are copied, so already-sampled
		// indexes return the same values in the copy.
		this.random = new Random(smp.getRunOptions().getSeed());
		this.indexCache = new ConcurrentHashMap<Integer, Integer>();
		this.indexCache.putAll(smp.indexCache);
	}

	/**
	 * Returns that this sampling method (SPECIFIED_RANDOM_SAME_INDEX)
	 * samples with the same index.
	 * 
	 * @return True if this method samples with the same index.
	 */
	@Override
	boolean isSameIndexSampling() {
		return true;
	}

	/**
	 * Samples one index and returns the resulting value.
	 * 
	 * @param idx The index to sample.
	 * @param r The current compute run that needs a value.
	 * 
	 * @return The value of the corresponding index in the same sequence.
	 */
	@Override
	public String sampleValue(int idx, AbstractComputeRun r) {
		// An empty cache marks a new batch. Reseeding makes each batch draw the same index
		// sequence when indexes are requested in the same order.
		if (indexCache.isEmpty())
			resetSeed();

		// Select a value on-demand if it isn't already in the cache.
		int index = indexCache.computeIfAbsent(idx, (i) -> random.nextInt(values.length));

		int count = getRunOptions().getRealizations().intValue();

		// The value is read before the cache may be cleared below. With a simulation count of 3,
		// the third distinct idx empties the cache and the next call reseeds.
		String s = String.valueOf(values[index]);

		// Once as many indexes are cached as there are simulations, reset
		// the cache.
		if (indexCache.size() == count)
			indexCache.clear();

		return s;
	}

	/**
	 * Resets the random generator to the configured seed.
	 */
	private void resetSeed() {
		long seed = getRunOptions().getSeed();
		random.setSeed(seed);
	}
}
