package hms.report.summary.output.build;

import hms.report.basin.SummaryReporter;
import hms.report.build.StatisticsReport;
import hms.summary.StatisticResult;
import hms.summary.kind.RunType;
import hms.summary.kind.Statistic;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Collects what the statistics report of a run needs and writes it. Listeners hear "Progress"
 * with the percent done as a Double, then "Message" with "Success", or "Error" with the reason
 * the file could not be written.
 */
public final class SummaryReportBuilder
{
	private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
	private SummaryReporter source;
	private Path output;
	private Map<Statistic, List<StatisticResult>> records;
	private RunType runType;

	private SummaryReportBuilder()
	{
	}

	/**
	 * @return a new, empty request
	 */
	public static SummaryReportBuilder builder()
	{
		return new SummaryReportBuilder();
	}

	/**
	 * @param source the run's results
	 * @return this request
	 */
	public SummaryReportBuilder source(SummaryReporter source)
	{
		this.source = source;
		return this;
	}

	/**
	 * @param output the HTML file to write
	 * @return this request
	 */
	public SummaryReportBuilder output(Path output)
	{
		this.output = output;
		return this;
	}

	/**
	 * @param records the statistics to list; null takes them from the run's results
	 * @return this request
	 */
	public SummaryReportBuilder records(Map<Statistic, List<StatisticResult>> records)
	{
		this.records = records;
		return this;
	}

	/**
	 * @param runType the kind of run, which titles the report
	 * @return this request
	 */
	public SummaryReportBuilder runType(RunType runType)
	{
		this.runType = runType;
		return this;
	}

	/**
	 * @return this request, once the run's results and the output file are given
	 */
	public SummaryReportBuilder build()
	{
		Objects.requireNonNull(source, "source");
		Objects.requireNonNull(output, "output");
		return this;
	}

	/**
	 * @param listener hears the progress and the outcome of {@link #generate()}
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		changes.addPropertyChangeListener(listener);
	}

	/**
	 * Writes the report.
	 */
	public void generate()
	{
		changes.firePropertyChange("Progress", null, 0.0);
		try
		{
			StatisticsReport.builder()
					.setContext(source)
					.setPath(output)
					.setResultsByStatistic(records)
					.setOptions(runType)
					.build()
					.write();
		}
		catch (IOException e)
		{
			changes.firePropertyChange("Error", null, e.getMessage() == null ? e.toString() : e.getMessage());
			return;
		}
		changes.firePropertyChange("Progress", null, 100.0);
		changes.firePropertyChange("Message", null, "Success");
	}
}
