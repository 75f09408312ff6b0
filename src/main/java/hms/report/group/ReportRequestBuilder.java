package hms.report.group;

import static hms.report.HtmlBuilder.body;
import static hms.report.HtmlBuilder.caption;
import static hms.report.HtmlBuilder.cell;
import static hms.report.HtmlBuilder.concat;
import static hms.report.HtmlBuilder.div;
import static hms.report.HtmlBuilder.escapeText;
import static hms.report.HtmlBuilder.head;
import static hms.report.HtmlBuilder.headerCellWithAttrs;
import static hms.report.HtmlBuilder.heading2;
import static hms.report.HtmlBuilder.html;
import static hms.report.HtmlBuilder.main;
import static hms.report.HtmlBuilder.paragraph;
import static hms.report.HtmlBuilder.rawCellWithAttrs;
import static hms.report.HtmlBuilder.row;
import static hms.report.HtmlBuilder.table;
import static hms.report.HtmlBuilder.title;

import hms.model.data.results.SummaryStatistic;
import hms.report.ParameterNames;
import hms.report.SeriesFilter;
import hms.report.basin.SummaryReporter;
import hms.summary.ElementNode;
import hms.summary.ElementSummary;
import hms.summary.Parameter;
import hms.summary.ProjectInfo;
import hms.summary.Report;
import hms.summary.Summary;
import hms.summary.TimeSeriesData;
import hms.summary.kind.RunType;
import hms.summary.kind.SummaryKind;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A request for the standard report of a run and its writing: an HTML file with the run's global
 * results summary, the parameter tables chosen for all elements of a type, and for each element
 * its attributes, chosen parameters, results and graphs. Listeners hear "Progress" with the
 * percent done as a Double, then "Message" with "Success", or "Error" with the reason the file
 * could not be written.
 */
public final class ReportRequestBuilder
{
	/** The colours the graphs draw their series in, in turn. */
	private static final String[] COLORS = {"#1f77b4", "#d62728", "#2ca02c", "#9467bd", "#ff7f0e", "#17becf"};
	/** The size of a graph's plot area, in pixels. */
	private static final int WIDTH = 640;
	private static final int HEIGHT = 240;
	private static final int MARGIN = 60;

	private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
	private SummaryReporter reporter;
	private Path outputPath;
	private List<SummaryKind> sections = List.of();
	private Map<String, List<String>> globalParameters = Map.of();
	private Map<String, List<String>> elementParameters = Map.of();
	private List<String> timeSeries = List.of();
	private RunType runType = RunType.RUN;

	private ReportRequestBuilder()
	{
	}

	/**
	 * @return a new, empty request
	 */
	public static ReportRequestBuilder builder()
	{
		return new ReportRequestBuilder();
	}

	/**
	 * @param reporter the run's results and basin
	 * @return this request
	 */
	public ReportRequestBuilder reporter(SummaryReporter reporter)
	{
		this.reporter = reporter;
		return this;
	}

	/**
	 * @param outputPath the HTML file to write
	 * @return this request
	 */
	public ReportRequestBuilder outputPath(Path outputPath)
	{
		this.outputPath = outputPath;
		return this;
	}

	/**
	 * @param sections the sections the report holds
	 * @return this request
	 */
	public ReportRequestBuilder sections(List<SummaryKind> sections)
	{
		this.sections = sections;
		return this;
	}

	/**
	 * @param globalParameters the parameter tables over all elements, as component names by the
	 *        display name of the element type
	 * @return this request
	 */
	public ReportRequestBuilder globalParameters(Map<String, List<String>> globalParameters)
	{
		this.globalParameters = globalParameters;
		return this;
	}

	/**
	 * @param elementParameters the components each element's section lists, as component names by
	 *        the display name of the element type
	 * @return this request
	 */
	public ReportRequestBuilder elementParameters(Map<String, List<String>> elementParameters)
	{
		this.elementParameters = elementParameters;
		return this;
	}

	/**
	 * @param timeSeries the names of the series the element graphs show beside the built-in ones
	 * @return this request
	 */
	public ReportRequestBuilder timeSeries(List<String> timeSeries)
	{
		this.timeSeries = timeSeries;
		return this;
	}

	/**
	 * @param runType the kind of run, which titles the report
	 * @return this request
	 */
	public ReportRequestBuilder runType(RunType runType)
	{
		this.runType = runType;
		return this;
	}

	/**
	 * @return this request, once the run's results and the output file are given
	 */
	public ReportRequestBuilder build()
	{
		Objects.requireNonNull(reporter, "reporter");
		Objects.requireNonNull(outputPath, "outputPath");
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
		List<Report> reports = reporter.buildReports();
		String heading = runType.getTitle() + reporter.getRunId();

		List<String> parts = new ArrayList<>();
		parts.add(heading2(heading));
		parts.add(paragraph(null, escapeText("Start: " + reporter.getStartTime() + ", end: " + reporter.getEndTime()
				+ ", computed: " + reporter.getZonedTime())));
		parts.add(paragraph(null, escapeText(reporter.getRunTitle())));
		if (sections.contains(SummaryKind.GLOBAL_RESULTS_SUMMARY))
		{
			parts.add(globalResults(reports));
		}
		if (sections.contains(SummaryKind.GLOBAL_PARAMETER_SUMMARY))
		{
			for (Map.Entry<String, List<String>> type : globalParameters.entrySet())
			{
				for (String component : type.getValue())
				{
					parts.add(parameterTable(reports, type.getKey(), component));
				}
			}
		}
		if (sections.contains(SummaryKind.ELEMENT_RESULTS_SUMMARY))
		{
			SeriesFilter filter = new SeriesFilter(timeSeries);
			for (int i = 0; i < reports.size(); i++)
			{
				parts.add(elementSection(reports.get(i), filter));
				changes.firePropertyChange("Progress", null, 100.0 * (i + 1) / reports.size());
			}
		}

		String document = html(head(title(heading)), body(main(concat(parts.toArray(new String[0])))));
		try
		{
			Files.writeString(outputPath, "<!DOCTYPE html>" + document, StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			changes.firePropertyChange("Error", null, e.getMessage() == null ? e.toString() : e.getMessage());
			return;
		}
		changes.firePropertyChange("Progress", null, 100.0);
		changes.firePropertyChange("Message", null, "Success");
	}

	/**
	 * One row per element with its drainage area and the peak, time of peak and volume of its
	 * outflow; an element without results shows its name alone.
	 */
	private static String globalResults(List<Report> reports)
	{
		List<String> rows = new ArrayList<>();
		rows.add(caption("Global Results Summary"));
		rows.add(row(headerCellWithAttrs(null, "Element"), headerCellWithAttrs(null, "Drainage Area"),
				headerCellWithAttrs(null, "Peak Discharge"), headerCellWithAttrs(null, "Time of Peak"),
				headerCellWithAttrs(null, "Volume")));
		for (Report report : reports)
		{
			Summary summary = report.getSummary();
			if (summary == null)
			{
				rows.add(row(cell(report.getTitle()), cell(""), cell(""), cell(""), cell("")));
				continue;
			}
			Map<String, String> info = summary.getInfo();
			rows.add(row(cell(report.getTitle()),
					cell(withUnits(info.get("DrainageArea"), info.get("DrainageAreaUnits"))),
					cell(statistic(summary, SummaryStatistic.OUTFLOW_MAXIMUM)),
					cell(statistic(summary, SummaryStatistic.OUTFLOW_MAXIMUM_TIME)),
					cell(statistic(summary, SummaryStatistic.OUTFLOW_VOLUME))));
		}
		return div(".global", table(".results", rows.toArray(new String[0])));
	}

	/**
	 * A table of one component over the elements of a type: a row per element that has the
	 * component, a column per parameter in the order first met.
	 */
	private static String parameterTable(List<Report> reports, String type, String component)
	{
		Map<String, Map<String, String>> rowsByElement = new LinkedHashMap<>();
		Set<String> columns = new LinkedHashSet<>();
		for (Report report : reports)
		{
			ProjectInfo info = report.getProjectInfo();
			if (info == null || !type.equals(ParameterNames.toDisplayName(info.getTypeName())))
			{
				continue;
			}
			for (ElementSummary summary : info.getElements())
			{
				if (component.equals(ParameterNames.toDisplayName(summary.getElementName())))
				{
					Map<String, String> values = new LinkedHashMap<>();
					flatten("", summary.getNodes(), values);
					columns.addAll(values.keySet());
					rowsByElement.put(info.getName(), values);
				}
			}
		}
		List<String> rows = new ArrayList<>();
		rows.add(caption(type + ": " + component));
		List<String> header = new ArrayList<>();
		header.add(headerCellWithAttrs(null, "Element"));
		for (String column : columns)
		{
			header.add(headerCellWithAttrs(null, column));
		}
		rows.add(row(header.toArray(new String[0])));
		for (Map.Entry<String, Map<String, String>> element : rowsByElement.entrySet())
		{
			List<String> cells = new ArrayList<>();
			cells.add(cell(element.getKey()));
			for (String column : columns)
			{
				cells.add(cell(element.getValue().getOrDefault(column, "")));
			}
			rows.add(row(cells.toArray(new String[0])));
		}
		return div(".parameters", table(".parameters", rows.toArray(new String[0])));
	}

	/**
	 * An element's section: its attributes, the components chosen for its type, its results and
	 * the graphs of its series.
	 */
	private String elementSection(Report report, SeriesFilter filter)
	{
		List<String> parts = new ArrayList<>();
		parts.add(heading2(report.getTitle()));
		ProjectInfo info = report.getProjectInfo();
		if (info != null)
		{
			parts.add(nodeTable("Attributes", info.getNodes()));
			parts.add(components(info));
		}
		Summary summary = report.getSummary();
		if (summary != null)
		{
			List<String> rows = new ArrayList<>();
			rows.add(caption("Results"));
			for (Map.Entry<String, String> parameter : summary.getParameterMap().entrySet())
			{
				String units = summary.findParameter(parameter.getKey()).getValue();
				rows.add(row(cell(parameter.getKey()), cell(withUnits(parameter.getValue(), units))));
			}
			parts.add(div(".results", table(".results", rows.toArray(new String[0]))));
			parts.addAll(graphs(summary.getTimeSeries(), filter));
		}
		return div(".element", concat(parts.toArray(new String[0])));
	}

	/**
	 * The components of an element that the request chose for its type, one table each.
	 */
	private String components(ProjectInfo info)
	{
		List<String> chosen = elementParameters.get(ParameterNames.toDisplayName(info.getTypeName()));
		List<String> tables = new ArrayList<>();
		if (chosen != null && info.getElements() != null)
		{
			for (ElementSummary component : info.getElements())
			{
				String name = ParameterNames.toDisplayName(component.getElementName());
				if (chosen.contains(name))
				{
					tables.add(nodeTable(name, component.getNodes()));
				}
			}
		}
		return concat(tables.toArray(new String[0]));
	}

	/**
	 * A two-column table of labels and values, nested nodes flattened under their parent's label.
	 */
	private static String nodeTable(String title, List<ElementNode> nodes)
	{
		Map<String, String> values = new LinkedHashMap<>();
		flatten("", nodes, values);
		List<String> rows = new ArrayList<>();
		rows.add(caption(title));
		for (Map.Entry<String, String> value : values.entrySet())
		{
			rows.add(row(cell(value.getKey()), cell(value.getValue())));
		}
		return div(".parameters", table(".parameters", rows.toArray(new String[0])));
	}

	/**
	 * Gathers the leaves of a tree of nodes as labels and values; a leaf's label is prefixed with
	 * the names and values of the nodes above it.
	 */
	private static void flatten(String prefix, List<ElementNode> nodes, Map<String, String> values)
	{
		if (nodes == null)
		{
			return;
		}
		for (ElementNode node : nodes)
		{
			String name = ParameterNames.toDisplayName(node.getName());
			if (node.getChildren() == null || node.getChildren().isEmpty())
			{
				values.put(prefix + name, node.getDescription() == null ? "" : node.getDescription());
			}
			else
			{
				String value = node.getDescription() == null || node.getDescription().isEmpty()
						? "" : " " + node.getDescription();
				flatten(prefix + name + value + " ", node.getChildren(), values);
			}
		}
	}

	/**
	 * The graphs of an element: one per series group with the series of the group it has, then
	 * one for each further series the filter accepts.
	 */
	private static List<String> graphs(List<TimeSeriesData> series, SeriesFilter filter)
	{
		List<String> graphs = new ArrayList<>();
		Set<TimeSeriesData> shown = new LinkedHashSet<>();
		for (SeriesGroup group : SeriesGroup.values())
		{
			List<TimeSeriesData> members = new ArrayList<>();
			for (TimeSeriesData data : series)
			{
				if (group.getRequiredSeries().contains(data.getSource()) && filter.accepts(data.getSource()))
				{
					members.add(data);
				}
			}
			if (!members.isEmpty())
			{
				graphs.add(graph(group.getDisplayName(), members));
				shown.addAll(members);
			}
		}
		for (TimeSeriesData data : series)
		{
			if (!shown.contains(data) && filter.accepts(data.getSource()))
			{
				graphs.add(graph(data.getSourceName(), List.of(data)));
			}
		}
		return graphs;
	}

	/**
	 * A line graph of series as an inline SVG picture, with the range of the values and of the
	 * times at its axes and a legend of the series. Missing values break no line; they are left
	 * out.
	 */
	private static String graph(String title, List<TimeSeriesData> series)
	{
		double minValue = Double.POSITIVE_INFINITY;
		double maxValue = Double.NEGATIVE_INFINITY;
		ZonedDateTime firstTime = null;
		ZonedDateTime lastTime = null;
		for (TimeSeriesData data : series)
		{
			List<ZonedDateTime> times = data.getTimes();
			double[] values = data.getValues();
			for (int i = 0; i < Math.min(times.size(), values.length); i++)
			{
				if (isValue(values[i]))
				{
					minValue = Math.min(minValue, values[i]);
					maxValue = Math.max(maxValue, values[i]);
					if (firstTime == null || times.get(i).isBefore(firstTime))
					{
						firstTime = times.get(i);
					}
					if (lastTime == null || times.get(i).isAfter(lastTime))
					{
						lastTime = times.get(i);
					}
				}
			}
		}
		StringBuilder svg = new StringBuilder();
		svg.append("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"").append(WIDTH + 2 * MARGIN)
				.append("\" height=\"").append(HEIGHT + 2 * MARGIN).append("\">");
		svg.append("<rect x=\"").append(MARGIN).append("\" y=\"").append(MARGIN).append("\" width=\"").append(WIDTH)
				.append("\" height=\"").append(HEIGHT).append("\" fill=\"none\" stroke=\"black\"/>");
		if (firstTime != null)
		{
			long first = firstTime.toEpochSecond();
			// A flat series gets a unit range, so it is drawn along the middle of the plot.
			double range = maxValue > minValue ? maxValue - minValue : 1.0;
			double low = maxValue > minValue ? minValue : minValue - 0.5;
			long span = Math.max(1, lastTime.toEpochSecond() - first);
			for (int s = 0; s < series.size(); s++)
			{
				TimeSeriesData data = series.get(s);
				List<ZonedDateTime> times = data.getTimes();
				double[] values = data.getValues();
				svg.append("<polyline fill=\"none\" stroke=\"").append(COLORS[s % COLORS.length]).append("\" points=\"");
				for (int i = 0; i < Math.min(times.size(), values.length); i++)
				{
					if (isValue(values[i]))
					{
						double x = MARGIN + WIDTH * (times.get(i).toEpochSecond() - first) / (double) span;
						double y = MARGIN + HEIGHT * (1.0 - (values[i] - low) / range);
						svg.append(String.format(Locale.ROOT, "%.1f,%.1f ", x, y));
					}
				}
				svg.append("\"/>");
				svg.append("<text x=\"").append(MARGIN + WIDTH + 5).append("\" y=\"").append(MARGIN + 15 * (s + 1))
						.append("\" fill=\"").append(COLORS[s % COLORS.length]).append("\" font-size=\"11\">")
						.append(escapeText(data.getSourceName())).append("</text>");
			}
			svg.append(label(MARGIN - 5, MARGIN, "end", format(maxValue)));
			svg.append(label(MARGIN - 5, MARGIN + HEIGHT, "end", format(minValue)));
			svg.append(label(MARGIN, MARGIN + HEIGHT + 15, "start", firstTime.toLocalDateTime().toString()));
			svg.append(label(MARGIN + WIDTH, MARGIN + HEIGHT + 15, "end", lastTime.toLocalDateTime().toString()));
		}
		svg.append("</svg>");
		return div(".graph", table(".graph", caption(title), row(rawCellWithAttrs(null, svg.toString()))));
	}

	private static String label(int x, int y, String anchor, String text)
	{
		return "<text x=\"" + x + "\" y=\"" + y + "\" text-anchor=\"" + anchor + "\" font-size=\"11\">"
				+ escapeText(text) + "</text>";
	}

	/**
	 * The .dss files mark a missing value with the most negative float.
	 */
	private static boolean isValue(double value)
	{
		return !Double.isNaN(value) && value > -3.0E38;
	}

	private static String format(double value)
	{
		return String.format(Locale.ROOT, "%.2f", value);
	}

	/**
	 * The text of a statistic of a summary with its units; empty when the summary has none.
	 */
	private static String statistic(Summary summary, SummaryStatistic statistic)
	{
		Parameter parameter = summary.findParameter(statistic.getDisplayName());
		return parameter.getCode().isEmpty() ? "" : withUnits(parameter.getName(), parameter.getValue());
	}

	private static String withUnits(String value, String units)
	{
		if (value == null)
		{
			return "";
		}
		return units == null || units.isEmpty() ? value : value + " " + units;
	}
}
