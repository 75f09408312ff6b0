/*
 * Records where one summary statistic of an element is stored: its type, units, and DSS file name
 * and pathname. ElementOutputs keeps a list of these and writes each one with writeXml.
 * ElementDataAccess picks the first record whose type equals the requested statistic and reads the
 * paired data at that file and pathname.
 */
package hms.results;

import hms.model.data.DataPaths;
import hms.model.data.results.SummaryStatistic;
import hms.util.StringUtil;

import org.jdom.Element;

class StatisticRecord {
	private SummaryStatistic type = null;
	private String units = "";
	private String dssFileName = "";
	private String dssPathname = "";

	protected StatisticRecord() {
		// "Expose" the default constructor.
	}

	public SummaryStatistic getType() {
		return type;
	}

	protected void setType(SummaryStatistic type) {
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

	protected void writeXml(Element resultElement) {
		// A record with no type or an empty pathname is skipped and adds no Statistic element.
		if (type == null || dssPathname.length() < 1) {
			return;
		}

		Element statisticElement = new Element("Statistic");
		Element child = new Element("StatisticType");
		SummaryStatistic type = getType();
		// The type is written both as its toString value and as its display name, along with the
		// units.
		child.setAttribute("type", type.toString());
		child.setAttribute("displayString", type.getDisplayName());
		child.setAttribute("units", getUnits());
		statisticElement.addContent(child);

		child = new Element("DssFileName");
		String dssFileName = getDssFileName();
		// Stored relative to the data base directory, as the other result records do.
		dssFileName = StringUtil.relativize(
			DataPaths.getBaseDirectory(), dssFileName);
		child.addContent(dssFileName);
		statisticElement.addContent(child);

		child = new Element("DssPathname");
		child.addContent(getDssPathname());
		statisticElement.addContent(child);

		resultElement.addContent(statisticElement);
	}

}	// end class StatisticRecord
