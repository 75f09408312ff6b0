package hms.results;

/**
 * The status of the stored results of one sampled variable of an uncertainty analysis.
 */
public interface UncertaintyRecord
{
	/**
	 * @return whether the variable's results are current, out of date or not available
	 */
	ResultsStatus getStatus();
}
