/*
 * Keeps the per-point results of one ensemble analysis: for each analysis point, a list of time
 * series and summary statistics, each stored as a DSS file and pathname. The constructor loads
 * them from the analysis's XML results file. addTimeSeries and addStatistic add entries, and
 * afterUpdate writes the whole list back to that file. The points list is changed under the
 * inherited lock, and points are matched by name using the DataPaths name matcher.
 */
package hms.results;

import hms.model.basin.BasinElement;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.data.StatisticType;
import hms.model.data.results.SummaryStatistic;
import hms.model.ensemble.AnalysisPoint;
import hms.model.ensemble.EnsembleAnalysis;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.model.text.HmsTextFiles;
import hms.util.DateTimes;
import hms.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Simulation results for an ensemble analysis. Analysis results for elements are associated with this object, which can serve as an entry point to reading those results.
 */
public class EnsembleAnalysisResults extends ElementStore {

	/**
	 * Not final, because loadFromXml swaps in the analysis found by the name stored in the file;
	 * loadPoints then looks points up in that analysis.
	 */
	private EnsembleAnalysis analysis;

	/**
	 * Holds at most one entry per point name under the name matcher, since addPoint drops later
	 * duplicates.
	 */
	private final List<AnalysisPointResults> points;

	/**
	 * Create a new instance associated with the specified analysis.
	 * 
	 * @param analysis the analysis associated with this instance
	 */
	public EnsembleAnalysisResults(EnsembleAnalysis analysis) {

		super(analysis);

		this.analysis = analysis;
		// The list must exist before loadFromXml, which clears it and then fills it.
		points = new ArrayList<>();

		loadFromXml();
	}

	private List<AnalysisPointResults> getPoints() {
		return points;
	}

	/**
	 * Find the object representing the point with the specified name
	 * 
	 * @param name name of the point to search for
	 * 
	 * @return the object representing the point
	 */
	protected AnalysisPointResults findPoint(String name) {

		// A linear scan that returns the first entry whose name matches, or null. It takes no lock
		// itself; the add methods call it while holding the lock.
		for (AnalysisPointResults point : getPoints()) {

			if (DataPaths.getNameMatcher().equals(name, point.getName())) {
				return point;
			}
		}

		return null;
	}

	private void addPoint(AnalysisPointResults point) {

		List<AnalysisPointResults> list = getPoints();

		// If a point with a matching name is already stored, the new object is dropped and the one
		// already held is kept.
		for (AnalysisPointResults pt : list) {

			if (DataPaths.getNameMatcher().equals(point.getName(), pt.getName())) {
				return;
			}
		}

		list.add(point);
	}

	@Override
	public String getStoreName() {
		return analysis.getName();
	}

	@Override
	protected ComputeType getEventType() {
		return ComputeType.ENSEMBLE_ANALYSIS;
	}

	@Override
	protected ResultData createElement(BasinElement element) {
		// do nothing for this type of object
		return null;
	}

	@Override
	public void afterUpdate() {

		Element topElement = new Element("EnsembleAnalysisResults");
		Document doc = new Document(topElement);

		Element infoElement = new Element("Analysis");
		infoElement.setAttribute("name", analysis.getName());
		topElement.addContent(infoElement);

		// Refreshes the start time from the analysis run time, so the saved ExecutionTime and
		// getStartTime agree.
		setStartTime(analysis.getRunTime());

		Element timeElement = new Element("ExecutionTime");
		ZonedDateTime time = getStartTime();

		// An invalid time leaves out ExecutionTime, and a later load then keeps the start time it
		// already had.
		if (DateTimes.isValid(time)) {

			/* save time in UTC form */
			timeElement.addContent(DateTimes.formatDateAndTime(DateTimes.toUtc(time)));
			infoElement.addContent(timeElement);
		}

		writePoints(topElement);

		String path = getFileName();
		path = StringUtil.joinPaths(DataPaths.getResultsDirectory(), path);

		// The results directory is not made with the project, so the first compute makes it.
		new File(DataPaths.getResultsDirectory()).mkdirs();
		// The dirty flag is cleared only after a successful write. On an IOException the failure
		// is logged and the store stays dirty.
		try (Writer writer = new FileWriter(path, StandardCharsets.UTF_8)) {
			XMLOutputter xb = new XMLOutputter(Format.getPrettyFormat());
			xb.output(doc, writer);
			setDirty(false);

		} catch (final IOException e) {
			log.log(Level.WARNING, e, e::getMessage);
		}
	}

	private void writePoints(Element parent) {

		// The lock is held for the whole loop so that adds cannot change the list while it is
		// being written.
		lock.lock();

		try {
			for (AnalysisPointResults pt : getPoints()) {

				Element ptElem = new Element("AnalysisPoint");
				ptElem.setAttribute("name", pt.getName());

				pt.writeTo(ptElem);
				parent.addContent(ptElem);
			}

		} finally {
			lock.unlock();
		}
	}

	/**
	 * Return the filename associated with the specified analysis and return the absolute path if specified.
	 * 
	 * @param name the name of the associated analysis
	 * @param abs <code>true</code> to return the absolute path
	 * 
	 * @return The file name (or absolute path) of the .results file
	 */
	public static String buildFileName(String name, boolean abs) {

		// The EA_ prefix keeps these files apart from other results files in the same directory,
		// such as the FOR_ files built by ForecastResults.
		String path = StringUtil.withExtension("EA_" + name, ".results");

		if (abs) {
			path = StringUtil.joinPaths(DataPaths.getResultsDirectory(), path);
		}

		return path;
	}

	@Override
	public String getFileName() {
		return buildFileName(analysis.getName(), false);
	}

	@Override
	protected ResultData createElementOfType(ElementType type, String name) {
		// do nothing for this type of object
		return null;
	}

	/**
	 * This method takes no lock; callers that do not already hold it use clearPointsLocked.
	 * Marking the store dirty means the next save rewrites the file without the cleared points.
	 */
	public void clearPoints() {
		points.clear();
		setDirty(true);
	}

	public void clearPointsLocked() {

		lock.lock();

		try {
			clearPoints();
		} finally {
			lock.unlock();
		}
	}

	@Override
	protected void loadFromXml() {

		lock.lock();

		try {
			String name = getFileName();
			name = StringUtil.joinPaths(DataPaths.getResultsDirectory(), name);

			SAXBuilder builder = new SAXBuilder();
			// do not resolve external entities or DTDs
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			File xmlFile = new File(name);

			// With no file, the method returns and leaves the list empty and the dirty flag as it
			// was.
			if (!xmlFile.exists()) {
				return;
			}

			Document doc = null;
			BufferedReader br = null;

			try {
				br = HmsTextFiles.openReader(name);
				doc = builder.build(br);

			} catch (JDOMException | IOException e) {
				// A parse or read failure returns before clearPoints, so any points already held
				// are kept.
				log.log(Level.WARNING, e, e::getMessage);
				return;

			} finally {
				try {
					if (br != null) {
						br.close();
					}
				} catch (IOException e) {
					log.log(Level.WARNING, e, e::getMessage);
				}
			}

			// Points are cleared only after the document has parsed.
			clearPoints();

			if (doc != null) {

				Element ecResultsElement = doc.getRootElement();
				Element analysisElement = ecResultsElement.getChild("Analysis");

				if (analysisElement != null) {

					String attribValue = analysisElement.getAttributeValue("name");

					if (attribValue != null) {
						// The file's analysis name decides which analysis the points are resolved
						// against.
						analysis = DataStore.getProject().getEnsembleAnalysisManager().findAnalysis(attribValue);
					}

					String time = analysisElement.getChildText("ExecutionTime");

					if (time != null) {

						/* convert time to ZonedDateTime in the system time zone */
						setStartTime(DateTimes.toSystemZone(DateTimes.parseZonedDateTime(time)));
					}
				}

				loadPoints(ecResultsElement);
			}

			// Freshly loaded data matches the file, so there is nothing to save.
			setDirty(false);

		} finally {
			lock.unlock();
		}
	}

	private void loadPoints(Element eaResultsElement) {

		@SuppressWarnings("unchecked")
		List<Element> points = eaResultsElement.getChildren("AnalysisPoint");

		if (points == null || points.size() < 1) {
			return;
		}

		for (Element pointElement : points) {

			String value = pointElement.getAttributeValue("name");
			// Points in the file that no longer exist in the analysis are skipped, so their saved
			// results are lost at the next save.
			AnalysisPoint point = analysis.findPoint(value);

			if (point == null) {
				continue;
			}

			for (final Element series : (List<Element>) pointElement.getChildren("TimeSeries")) {

				Element typeElement = series.getChild("TimeSeriesType");
				SeriesDescriptor type = SeriesDescriptor.of(SeriesType.fromInternalName(typeElement.getAttributeValue("type")));

				// The modifier is optional: a missing or empty value keeps the descriptor's
				// default. This mirrors TimeSeriesResult.writeTo, which leaves the attribute out
				// for UNMODIFIED.
				value = typeElement.getAttributeValue("modifier");
				if (value != null && value.length() > 0) {
					type.setModifier(StatisticType.fromInternalName(value));
				}

				value = typeElement.getAttributeValue("displayString");
				type.setDisplayString(value);

				String units = typeElement.getAttributeValue("units");
				String file = series.getChildText("DssFileName");
				// writeTo stores the file name relative to the DSS directory, so it is resolved
				// back against that directory here.
				file = resolveFilePath(DataPaths.getDssDirectory(), file);

				String pathname = series.getChildText("DssPathname");
				addTimeSeries(point, type, units, file, pathname);
			}

			for (Element stat : (List<Element>) pointElement.getChildren("Statistic")) {

				Element statisticElement = stat.getChild("StatisticType");
				SummaryStatistic type = SummaryStatistic.fromInternalName(statisticElement.getAttributeValue("type"));
				String units = statisticElement.getAttributeValue("units");
				String file = stat.getChildText("DssFileName");
				file = resolveFilePath(DataPaths.getDssDirectory(), file);
				String pathname = stat.getChildText("DssPathname");
				addStatistic(point, type, units, file, pathname);
			}
		}
	}

	public void addTimeSeries(AnalysisPoint point, SeriesDescriptor type, String units, String dssFileName, String dssPathname) {

		lock.lock();

		try {
			// The first series for a point creates its results entry.
			AnalysisPointResults results = findPoint(point.getName());
			if (results == null) {
				results = new AnalysisPointResults(point);
				addPoint(results);
			}

			TimeSeriesResult result = new TimeSeriesResult();
			result.setTimeSeriesType(type);
			result.setUnits(units);
			result.setDssFileName(dssFileName);
			result.setDssPathname(dssPathname);

			// Series are appended with no check for an equal descriptor, so one point may hold
			// several of them; PointResultsView.loadTimeSeries returns all that match.
			results.addSeries(result);

		} finally {
			lock.unlock();
		}
	}

	public void addStatistic(AnalysisPoint point, SummaryStatistic type, String units, String dssFileName, String dssPathname) {

		lock.lock();

		try {
			AnalysisPointResults results = findPoint(point.getName());

			if (results == null) {
				results = new AnalysisPointResults(point);
				addPoint(results);
			}

			StatisticResult result = new StatisticResult();
			result.setType(type);
			result.setUnits(units);
			result.setDssFileName(dssFileName);
			result.setDssPathname(dssPathname);

			results.addStatistic(result);

		} finally {
			lock.unlock();
		}
	}

	private static final Logger log = Logger.getLogger(EnsembleAnalysisResults.class.getName());
}
