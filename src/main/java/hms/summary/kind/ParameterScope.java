package hms.summary.kind;

/**
 * Scope of a set of parameters: global (whole-project) or per element.
 */
public enum ParameterScope
{
	/** Parameters shared across all elements. */
	GLOBAL_PARAMETER,
	/** Parameters describing a single element. */
	ELEMENT_PARAMETER
}
