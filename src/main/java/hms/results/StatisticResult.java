package hms.results;

import hms.model.data.DataPaths;
import hms.model.data.results.SummaryStatistic;
import hms.util.StringUtil;

import org.jdom.Element;

/**
 * Stores a single summary statistic result associated with a point in an analysis.
 */
public class StatisticResult {

	/**
	 * Create a new instance.
	 */
	protected StatisticResult() {
		// initialize fields
		type = null;
		// Strings start empty; writeTo calls length() on the pathname.
		units = "";
		dssFileName = "";
		dssPathname = "";
	}

	/**
	 * Get the statistic type used to identify this result.
	 * 
	 * @return The statistic type used to identify this result.
	 */
	public SummaryStatistic getType() {
		return type;
	}

	/**
	 * Set the statistic type used to identify this result.
	 * 
	 * @param type the statistic type to set
	 */
	protected void setType(SummaryStatistic type) {
		this.type = type;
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
	 * Set the DSS path name for this result.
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

		// A result with no type or an empty pathname is not written, so it is gone after the next
		// save and load.
		if (type == null || dssPathname.length() < 1) {
			return;
		}

		Element resultElement = new Element("Statistic");

		Element statElement = new Element("StatisticType");
		SummaryStatistic stat = getType();

		// Written with toString() and read back through SummaryStatistic.fromInternalName; the two
		// must stay in step.
		statElement.setAttribute("type", stat.toString());
		// loadPoints does not read displayString back for statistics.
		statElement.setAttribute("displayString", stat.getDisplayName());

		statElement.setAttribute("units", getUnits());

		resultElement.addContent(statElement);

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
	private SummaryStatistic type;
	private String units;
}
