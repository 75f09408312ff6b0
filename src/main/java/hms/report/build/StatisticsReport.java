package hms.report.build;

import static hms.report.HtmlBuilder.body;
import static hms.report.HtmlBuilder.caption;
import static hms.report.HtmlBuilder.cell;
import static hms.report.HtmlBuilder.concat;
import static hms.report.HtmlBuilder.div;
import static hms.report.HtmlBuilder.head;
import static hms.report.HtmlBuilder.headerCellWithAttrs;
import static hms.report.HtmlBuilder.heading2;
import static hms.report.HtmlBuilder.html;
import static hms.report.HtmlBuilder.main;
import static hms.report.HtmlBuilder.paragraph;
import static hms.report.HtmlBuilder.row;
import static hms.report.HtmlBuilder.table;
import static hms.report.HtmlBuilder.title;

import hms.report.basin.SummaryReporter;
import hms.summary.Parameter;
import hms.summary.Report;
import hms.summary.StatisticResult;
import hms.summary.kind.RunType;
import hms.summary.kind.Statistic;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The statistics report of a run: an HTML file with one table per statistic, listing each
 * element's value. Built through {@link #builder()}.
 */
public final class StatisticsReport
{
	private final SummaryReporter context;
	private final Path path;
	private final Map<Statistic, List<StatisticResult>> resultsByStatistic;
	private final RunType options;

	StatisticsReport(ReportBuilder builder)
	{
		this.context = builder.context;
		this.path = builder.path;
		this.resultsByStatistic = builder.resultsByStatistic;
		this.options = builder.options;
	}

	/**
	 * @return a builder for a new report
	 */
	public static ReportBuilder builder()
	{
		return new ReportBuilder();
	}

	/**
	 * Writes the report. Without results handed in, the statistics are taken from the run's
	 * element summaries; a statistic no element has gets no table.
	 *
	 * @throws IOException when the file cannot be written
	 */
	public void write() throws IOException
	{
		Map<Statistic, List<StatisticResult>> results = resultsByStatistic != null ? resultsByStatistic : collect();
		String heading = (options == null ? "" : options.getTitle()) + context.getRunId();

		List<String> sections = new ArrayList<>();
		sections.add(heading2(heading));
		sections.add(paragraph(null, "Start: " + context.getStartTime() + ", end: " + context.getEndTime()));
		for (Statistic statistic : Statistic.values())
		{
			List<StatisticResult> list = results.get(statistic);
			if (list == null || list.isEmpty())
			{
				continue;
			}
			List<String> rows = new ArrayList<>();
			rows.add(caption(statistic.getLabel()));
			rows.add(row(headerCellWithAttrs(null, "Element"), headerCellWithAttrs(null, "Value"),
					headerCellWithAttrs(null, "Units")));
			for (StatisticResult result : list)
			{
				rows.add(row(cell(result.getElementName()), cell(result.getValue()), cell(result.getUnits())));
			}
			sections.add(div(".statistic", table(".statistics", rows.toArray(new String[0]))));
		}

		String document = html(head(title(heading)), body(main(concat(sections.toArray(new String[0])))));
		Files.writeString(path, "<!DOCTYPE html>" + document, StandardCharsets.UTF_8);
	}

	/**
	 * The statistics of the elements that have results, in the order of the run's elements.
	 */
	private Map<Statistic, List<StatisticResult>> collect()
	{
		Map<Statistic, List<StatisticResult>> results = new EnumMap<>(Statistic.class);
		for (Report report : context.buildReports())
		{
			if (report.getSummary() == null)
			{
				continue;
			}
			for (Statistic statistic : Statistic.values())
			{
				// An absent parameter comes back as a placeholder with an empty code.
				Parameter parameter = report.getSummary().findParameter(statistic.getKey().getDisplayName());
				if (!parameter.getCode().isEmpty())
				{
					results.computeIfAbsent(statistic, k -> new ArrayList<>())
							.add(new StatisticResult(report.getTitle(), parameter.getName(), parameter.getValue()));
				}
			}
		}
		return results;
	}
}
