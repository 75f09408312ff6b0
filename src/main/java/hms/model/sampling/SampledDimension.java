package hms.model.sampling;

/**
 * An entity that can be represented in a copula. Used to provide key information
 * and allow for the mapping of variables to copula id.
 */
sealed public interface SampledDimension permits AnalysisVariable
{
	/**
	 * Gets the name for this sampled dimension. Must be unique within the copula.
	 *
	 * @return The unique name
	 */
	String getName();
}
