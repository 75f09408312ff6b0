/*
 * Chainable builder for Report; SummaryReporter sets the element name as title, the tree from
 * BasinTreeBuilder, and a summary that may be null.
 */
package hms.summary;

public final class ReportBuilder
{

	String title;
	ProjectInfo projectInfo;
	Summary summary;

	ReportBuilder()
	{
	}

	public ReportBuilder withTitle(final String title)
	{
		this.title = title;
		return this;
	}

	public ReportBuilder withProjectInfo(final ProjectInfo projectInfo)
	{
		this.projectInfo = projectInfo;
		return this;
	}

	public ReportBuilder withSummary(final Summary summary)
	{
		this.summary = summary;
		return this;
	}

	public Report build()
	{
		return new Report(this);
	}
}
