package hms.model.sampling;

import hms.model.project.AbstractComputeRun;

/**
 * Table sampling with random, independent sample sequences.
 */
public class SpecifiedRandomIndependentIndexMethod extends TableSamplingMethod {

	/**
	 * Generates a complete SpecifiedRandomIndependentIndexMethod object.
	 * 
	 * @param owner The AnalysisVariable that owns this sampling method.
	 */
	public SpecifiedRandomIndependentIndexMethod(AnalysisVariable owner) {
		super(owner);
	}
	
	/**
	 * Returns the type of this sampling method (SPECIFIED_RANDOM_INDEPENDENT).
	 * 
	 * @return SamplingMethodType.SPECIFIED_RANDOM_INDEPENDENT_INDEX.
	 */
	@Override
	public SamplingMethodType getType() {
		return SamplingMethodType.SPECIFIED_RANDOM_INDEPENDENT_INDEX;
	}

	/**
	 * Generates a SpecifiedRandomIndependentIndexMethod object that is a copy
	 * of the input object.
	 * 
	 * @param input The object to copy.
	 * @param owner The AnalysisVariable that will own the new copy.
	 */
	public SpecifiedRandomIndependentIndexMethod(
			SpecifiedRandomIndependentIndexMethod input, AnalysisVariable owner) {
		super(input, owner);
	}
	
	/**
	 * Returns the next sampled value for an index. For a random,
	 * independent sampling method this will return a value from the 
	 * parameter table.
	 * 
	 * @param idx The index to sample.
	 * @param run The current compute run that needs a value.
	 * 
	 * @return The sampled value associated with the index.
	 */
	@Override
	public String sampleValue(int idx, AbstractComputeRun run) {
		// The distribution is the uniform range [0, values.length) built in validate(), so
		// flooring gives a table position. For example, with 4 values a sample of 2.7 gives offset
		// 2. validate() must have succeeded first.
		int offset = (int) Math.floor(getInputData().sampleValue(idx, getDistribution()));

		return String.valueOf(values[offset]);
	}
}
