package hms.model.sampling;

import hms.model.project.AbstractComputeRun;

/**
 * A class implementing the Specified Sequence Sampling Method for use in 
 * uncertainty analysis settings for a computation event.
 */
public class SpecifiedSequenceMethod extends TableSamplingMethod {

	/**
	 * Generates a complete SpecifiedSequenceMethod object.
	 * 
	 * @param owner The AnalysisVariable that owns this sampling method.
	 */
	public SpecifiedSequenceMethod(AnalysisVariable owner) {
		super(owner);
	}

	/**
	 * Returns the type of this sampling method (SPECIFIED_SEQUENCE).  This 
	 * allows a client to switch on types even if serialized/copied/wrapped.
	 * 
	 * @return SamplingMethodType.SPECIFIED_SEQUENCE.
	 */
	@Override
	public SamplingMethodType getType() {
		return SamplingMethodType.SPECIFIED_SEQUENCE;
	}

	/**
	 * Generates a SpecifiedSequenceMethod object that is a copy of the input 
	 * object.
	 * 
	 * @param input The object to copy.
	 * @param owner The AnalysisVariable that will own the new copy.
	 */	
	public SpecifiedSequenceMethod(SpecifiedSequenceMethod input,
			AnalysisVariable owner) {
		super(input, owner);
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
		// idx is 1-based and must be at least 1, and values wrap through the table. With 3 values,
		// idx 7 reduces to 1 and returns values[0], while idx 3 returns values[2].
		int i = idx;
		while (i > values.length) {
			i -= values.length;
		}

		return String.valueOf(values[i - 1]);
	}
}
