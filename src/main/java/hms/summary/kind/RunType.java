package hms.summary.kind;

/**
 * The kind of run a summary describes, with its title prefix.
 */
public enum RunType
{
	/**
	 * Each title ends in a colon and space, so a name can be appended directly.
	 */
	RUN("Simulation Run: "),
	OPTIMIZATION("Optimization Trial: "),
	FORECAST("Forecast Alternative: "),
	MONTE_CARLO("Uncertainty Analysis: "),
	DEPTH_AREA("Depth Area Analysis: ");

	private final String title;

	RunType(String title)
	{
		this.title = title;
	}

	public String getTitle()
	{
		return title;
	}
}
