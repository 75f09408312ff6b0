package hms.model.sampling;

/**
 * Identifies one sampled value: the realization it belongs to and the name of the variable it was
 * drawn for. Keys are stored in the sample cache's persistent map, so they hold only the index and
 * the name, not the variable itself.
 *
 * @param index the realization, counted from 1
 * @param name  the variable's name, as AnalysisVariable.getName gives it
 */
record SampleKey(int index, String name) implements java.io.Serializable {

	/**
	 * @param index    the realization, counted from 1
	 * @param variable the sampled variable
	 * @return the key of the variable's value in that realization
	 */
	static SampleKey of(int index, AnalysisVariable variable) {
		return new SampleKey(index, variable.getName());
	}
}
