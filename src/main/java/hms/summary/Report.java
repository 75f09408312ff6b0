/*
 * One report per basin element, pairing a title with its basin tree (ProjectInfo) and its results
 * Summary.
 */
package hms.summary;

public class Report
{

	// Fields (initialized in constructor)
	private final String title;
	private final ProjectInfo projectInfo;
	/**
	 * Null when the element store held no results for the element, as SummaryReporter.toReport
	 * builds it.
	 */
	private final Summary summary;

	// Constructor
	Report(ReportBuilder builder)
	{
		this.title = builder.title;
		this.projectInfo = builder.projectInfo;
		this.summary = builder.summary;
	}

	public static ReportBuilder builder()
	{
		return new ReportBuilder();
	}

	// Getters
	public String getTitle()
	{
		return title;
	}

	public ProjectInfo getProjectInfo()
	{
		return projectInfo;
	}

	public Summary getSummary()
	{
		return summary;
	}
}
