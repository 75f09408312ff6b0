package hms.results;

import hms.model.data.DataPaths;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.data.StatisticType;
import hms.util.StringUtil;

import org.jdom.Element;

/**
 * Stores a single time series result associated with a point in an analysis.
 */
public class TimeSeriesResult {

	/**
	 * Create a new instance.
	 */
	protected TimeSeriesResult() {
		// initialize fields
		timeSeriesType = SeriesDescriptor.of(SeriesType.UNKNOWN);
		// The type starts as UNKNOWN, which writeTo treats as unset, and the strings start empty
		// because writeTo calls length() on the pathname.
		units = "";
		dssFileName = "";
		dssPathname = "";
	}

	/**
	 * Get the time series type used to identify this result.
	 * 
	 * @return The time series type used to identify this result.
	 */
	public SeriesDescriptor getTimeSeriesType() {
		return timeSeriesType;
	}

	/**
	 * Set the time series type used to identify this result.
	 * 
	 * @param type the time series type to set
	 */
	protected void setTimeSeriesType(SeriesDescriptor type) {
		timeSeriesType = type;
	}

	/**
	 * Get the units for this data set.
	 * 
	 * @return The units for this data set.
	 */
	public String getUnits() {
		return units;
	}

	/**
	 * Set the units for the data contained in this result.
	 * 
	 * @param units the units to set
	 */
	protected void setUnits(String units) {
		this.units = units;
	}

	/**
	 * Get the name of the DSS file containing this result.
	 * 
	 * @return The name of the DSS file containing this result.
	 */
	public String getDssFileName() {
		return dssFileName;
	}

	/**
	 * Set the filename used to store this result.
	 * 
	 * @param filename the DSS file name used to store this data.
	 */
	protected void setDssFileName(String filename) {
		dssFileName = filename;
	}

	/**
	 * Get the DSS path name for this result. Use this path name to read the result from the DSS file.
	 * 
	 * @return The DSS path name used to locate this result in the DSS file.
	 */
	public String getDssPathname() {
		return dssPathname;
	}

	/**
	 * Set the DSS path name for this time series result.
	 * 
	 * @param pathname the DSS path name to set.
	 */
	protected void setDssPathname(String pathname) {
		dssPathname = pathname;
	}

	/**
	 * Write this object as an XML child of the specified element.
	 * 
	 * @param eaResultsElement the element which will contain this information
	 */
	protected void writeTo(Element eaResultsElement) {

		// An UNKNOWN type or an empty pathname skips the whole TimeSeries element, so such a
		// result is gone after the next save and load.
		if (timeSeriesType.equals(SeriesDescriptor.of(SeriesType.UNKNOWN)) || dssPathname.length() < 1) {
			return;
		}

		Element resultElement = new Element("TimeSeries");

		Element typeElement = new Element("TimeSeriesType");
		SeriesDescriptor type = getTimeSeriesType();

		// Written with toString() and read back through SeriesType.fromInternalName; the two must
		// stay in step.
		typeElement.setAttribute("type", type.getType().toString());

		StatisticType modifier = type.getModifier();
		// The modifier attribute is left out for UNMODIFIED. On load, an absent modifier keeps the
		// descriptor's default. getModifier must not return null here.
		if (!modifier.equals(StatisticType.UNMODIFIED)) {
			typeElement.setAttribute("modifier", modifier.toString());
		}

		// Restored on load through setDisplayString.
		typeElement.setAttribute("displayString", type.getDisplayName());
		typeElement.setAttribute("units", getUnits());

		resultElement.addContent(typeElement);

		Element nameElement = new Element("DssFileName");
		String name = getDssFileName();
		// Stored relative to the DSS directory; loadPoints resolves it against the same directory.
		name = StringUtil.relativize(DataPaths.getDssDirectory(), name);

		nameElement.addContent(name);
		resultElement.addContent(nameElement);

		Element fileElement = new Element("DssPathname");
		fileElement.addContent(getDssPathname());
		resultElement.addContent(fileElement);

		eaResultsElement.addContent(resultElement);
	}

	private String dssFileName;
	private String dssPathname;
	private SeriesDescriptor timeSeriesType;
	private String units;
}
