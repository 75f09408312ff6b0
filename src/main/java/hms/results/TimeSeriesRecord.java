/*
 * Records where one result time series of an element is stored: its series descriptor, units, and
 * DSS file name and pathname. ElementOutputs holds a list of these and writes them to XML.
 * ElementDataAccess.getTimeSeries matches a record by descriptor and builds an HmsTimeSeries from
 * its file and pathname, then adds the start, end and interval from the simulation.
 */
package hms.results;

import hms.model.data.DataPaths;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.data.StatisticType;
import hms.util.StringUtil;

import org.jdom.Element;

class TimeSeriesRecord {
	/**
	 * Starts as the UNKNOWN descriptor rather than null; writeXml treats that value as unset.
	 */
	private SeriesDescriptor type =
		SeriesDescriptor.forType(SeriesType.UNKNOWN);
	private String units = "";
	private String dssFileName = "";
	private String dssPathname = "";

	protected TimeSeriesRecord() {
		// "Expose" the default constructor.
	}

	public SeriesDescriptor getType() {
		return type;
	}

	protected void setType(SeriesDescriptor type) {
		this.type = type;
	}

	public String getUnits() {
		return units;
	}

	protected void setUnits(String units) {
		this.units = units;
	}

	public String getDssFileName() {
		return dssFileName;
	}

	protected void setDssFileName(String dssFileName) {
		this.dssFileName = dssFileName;
	}

	public String getDssPathname() {
		return dssPathname;
	}

	protected void setDssPathname(String dssPathname) {
		this.dssPathname = dssPathname;
	}

	protected void writeXml(Element parent) {
		// A type still equal to UNKNOWN, or an empty pathname, means nothing is written.
		if (
			(type
				.equals(SeriesDescriptor.forType(SeriesType.UNKNOWN)))
				|| (dssPathname.length() < 1)) {
			return;
		}

		Element element = new Element("TimeSeries");
		Element child = new Element("TimeSeriesType");
		SeriesDescriptor type = getType();
		child.setAttribute("type", type.getType().toString());
		StatisticType statType = type.getModifier();
		// The modifier attribute is written only for a modified series; an UNMODIFIED descriptor
		// gets just type, displayString and units.
		if (!statType.equals(StatisticType.UNMODIFIED)) {
			child.setAttribute("modifier",
				statType.toString());
		}
		child.setAttribute("displayString", type.getDisplayString());
		child.setAttribute("units", getUnits());
		element.addContent(child);

		child = new Element("DssFileName");
		String dssFileName = getDssFileName();
		// Stored relative to the data base directory, as the other result records do.
		dssFileName = StringUtil.relativize(
			DataPaths.getBaseDirectory(), dssFileName);
		child.addContent(dssFileName);
		element.addContent(child);

		child = new Element("DssPathname");
		child.addContent(getDssPathname());
		element.addContent(child);
		parent.addContent(element);
	}

}	// end class TimeSeriesRecord
