package hms.summary.kind;

/**
 * The type of data contained in a summary section.
 */
public enum SummaryKind
{
	/** Basin-wide (global) simulation results. */
	GLOBAL_RESULTS_SUMMARY,
	/** Per-element simulation results. */
	ELEMENT_RESULTS_SUMMARY,
	/** Global parameters. */
	GLOBAL_PARAMETER_SUMMARY
}
