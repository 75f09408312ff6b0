package hms.results;

import hms.model.basin.BasinElement;
import hms.model.data.DataPaths;
import hms.model.forecast.ForecastAlternative;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.util.DateTimes;
import hms.util.StringUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.time.ZonedDateTime;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Results data for a forecast source.
 */
public class ForecastResults extends ElementStore {

	/**
	 * Create a new object representing results for the forecast alternative associated with a run.
	 * 
	 * @param alternative the forecast associated with these results
	 * @param runName name of the run associated with these results; if <code>null</code>, "" is used
	 */
	public ForecastResults(ForecastAlternative alternative, String runName) {
		super(alternative);

		forecast = alternative;
		this.runName = runName;

		// A null run name is stored as "", so the file name gets no run suffix and getRunId is
		// built from an empty name.
		if (this.runName == null) {
			this.runName = "";
		}

		// Loading comes last because getFileName depends on the normalized runName.
		loadFromXml();
	}

	@Override
	protected ResultData createElement(BasinElement element) {
		return createBasinElement(getForecastName(), element, getRunId());
	}

	@Override
	protected ResultData createElementOfType(ElementType type, String name) {
		return createNamedElement(getForecastName(), type, name, getRunId());
	}

	private ForecastAlternative getForecast() {
		return forecast;
	}

	private String getForecastName() {
		// The model directory identifies the forecast in file names and in the DSS path tag.
		return getForecast().getModelDirectory();
	}

	private String getRunId() {
		return getForecast().buildDssPathTag(runName);
	}

	private String getRunNameValue() {
		return runName;
	}

	/**
	 * Build a filename appropriate for the specified analysis and run.
	 * 
	 * @param forecastName the forecast name to use to build the filename
	 * @param runName the run name to use to build the filename
	 * @param absolute <code>true</code> to return the fully qualified name
	 * 
	 * @return The file name (or absolute path) of the .results file for the specified forecast and run.
	 */
	public static String buildFileName(String forecastName, String runName, boolean absolute) {

		// runName must not be null. For example, forecast F1 with run R2 gives FOR_F1_R2 with the
		// .results extension; an empty run name gives FOR_F1.
		String fileName = "FOR_" + forecastName;

		if (runName.length() > 0) {
			fileName = fileName.concat("_" + runName);
		}

		fileName = StringUtil.withExtension(fileName, ".results");

		if (absolute) {
			fileName = StringUtil.joinPaths(DataPaths.getResultsDirectory(), fileName);
		}

		return fileName;
	}

	/**
	 * Build an appropriate file name for this object.
	 * 
	 * @return The file name of the .results file for this forecast and run.
	 */
	@Override
	public String getFileName() {
		return buildFileName(getForecastName(), getRunNameValue(), false);
	}

	@Override
	public void afterUpdate() {

		Element topElement = new Element("ForecastResults");
		Document doc = new Document(topElement);

		Element forecastNameElement = new Element("ForecastName");
		forecastNameElement.addContent(getForecastName());
		topElement.addContent(forecastNameElement);

		ForecastAlternative forecast = getForecast();

		/* save information for this forecast */
		setStartTime(forecast.getRunTime());
		setWindowStart(forecast.getStartTime());
		setWindowEnd(forecast.getEndTime());

		Element startTimeElement = new Element("ExecutionTime");
		ZonedDateTime time = getStartTime();

		// An invalid run time leaves out the ExecutionTime element.
		if (DateTimes.isValid(time)) {

			/* save time in UTC form */
			startTimeElement.addContent(DateTimes.formatDateAndTime(DateTimes.toUtc(time)));
			topElement.addContent(startTimeElement);
		}

		/* add date range information */
		startTimeElement = new Element("StartTime");
		// StartTime and EndTime are always written and use a different format from ExecutionTime.
		startTimeElement.addContent(DateTimes.formatDateAndHourMinute(forecast.getStartTime()));
		topElement.addContent(startTimeElement);

		Element endTimeElement = new Element("EndTime");
		endTimeElement.addContent(DateTimes.formatDateAndHourMinute(forecast.getEndTime()));
		topElement.addContent(endTimeElement);

		// Element results are added to the document before it is written.
		saveToXml(topElement);

		/* write the document to the file */
		String path = getFileName();
		path = StringUtil.joinPaths(DataPaths.getResultsDirectory(), path);

		Writer writer = null;

		try {
			// The results directory is not made with the project, so the first compute makes it.
			new File(DataPaths.getResultsDirectory()).mkdirs();
			writer = new FileWriter(path);
			XMLOutputter xb = new XMLOutputter(Format.getPrettyFormat());
			xb.output(doc, writer);
			// Dirty is cleared only after a successful write; a failed write leaves the store
			// dirty.
			setDirty(false);

		} catch (final IOException ex) {
			// a failed write is logged and the store stays dirty
			Logger logger = Logger.getAnonymousLogger();
			logger.log(Level.SEVERE, "Unable to write results file " + path, ex);
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				Logger logger = Logger.getAnonymousLogger();
				logger.log(Level.WARNING, e, e::getMessage);
			}
		}
	}

	@Override
	public String getStoreName() {
		return getForecastName();
	}

	/**
	 * Drops the element records held in memory, as the alternative's results are cleared. The
	 * results file is left to the alternative.
	 */
	public void release() {
		lock.lock();
		try {
			getElements().clear();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * @return true when the compute left results for at least one element
	 */
	public boolean hasResults() {
		return !getElementsCopy().isEmpty();
	}

	@Override
	protected ComputeType getEventType() {
		return ComputeType.FORECAST;
	}

	private final ForecastAlternative forecast;
	private String runName;
}
