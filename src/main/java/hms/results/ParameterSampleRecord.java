/*
 * Holds one sampled parameter, the name of its target and the DSS file and pathname where its
 * samples are stored, and converts it to and from a ParameterSample XML element. writeXml emits a
 * ParameterType child with category, method, name, unit system and instance attributes, then
 * Target, DssFileName and DssPathname children. readXml reads the same element and attribute names
 * back and rebuilds the parameter through ComponentFactory.
 */
package hms.results;

import hec.heclib.dss.HecDataConversion;

import hms.model.CategoryType;
import hms.model.ComponentFactory;
import hms.model.ElementType;
import hms.model.Parameter;
import hms.model.data.DataPaths;
import hms.util.StringUtil;

import org.jdom.Element;

/**
 * Stores one parameter sample: the {@link #target}, the
 * {@link #parameter}, and the DSS record that holds it.
 * 
 */
public class ParameterSampleRecord {
	private int instance;
	private String target;
	private Parameter<?> parameter;
	private String dssFileName;
	private String dssPathname;
	/**
	 * The store whose resolveFilePath turns the relative DSS file name read from XML back into a
	 * full path.
	 */
	final ElementStore owner;

	public ParameterSampleRecord(ElementStore owner) {
		this.owner = owner;
		instance = 0;
		target = "";
		parameter = null;
		dssFileName = "";
		dssPathname = "";
	}

	private int getInstance() {
		return instance;
	}

	public void setInstance(int _instance) {
		instance = _instance;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String _target) {
		target = _target;
	}

	public Parameter<?> getParameter() {
		return parameter;
	}

	public void setParameter(Parameter<?> _parameter) {
		parameter = _parameter;
	}

	public String getDssFileName() {
		return dssFileName;
	}

	protected void setDssFileName(String _dssFileName) {
		dssFileName = _dssFileName;
	}

	public String getDssPathname() {
		return dssPathname;
	}

	protected void setDssPathname(String _dssPathname) {
		dssPathname = _dssPathname;
	}

	protected void writeXml(Element parent) {
		// A record with no parameter or an empty pathname writes nothing, so the parent gets no
		// ParameterSample child.
		if (parameter == null || dssPathname.length() < 1) {
			return;
		}

		Element sample = new Element("ParameterSample");
		Element typeElement = new Element("ParameterType");
		Parameter<?> param = getParameter();
		typeElement.setAttribute("category",
			param.getComponent().getCategory().getGroup().toString());
		typeElement.setAttribute("method", param.getComponent().getCategory().toString());
		typeElement.setAttribute("name", param.getName());
		// Only 2 ("SI") and 1 ("USCustomary") get an attribute; any other value leaves it out, and
		// readXml then falls back to a units attribute or to 0.
		int unitSystem = param.getUnitSystem();
		if (unitSystem == 2) {
			typeElement.setAttribute("unitSystem", "SI");
		} else if (unitSystem == 1) {
			typeElement.setAttribute("unitSystem", "USCustomary");
		}
		// Taken from the parameter, not from this record's instance field; an instance of 0 is
		// left out of the XML.
		int instance = param.getInstance();
		if (instance != 0) {
			typeElement.setAttribute("instance", Integer.toString(instance));
		}
		sample.addContent(typeElement);

		Element target = new Element("Target");
		target.addContent(getTarget());
		sample.addContent(target);

		Element element = new Element("DssFileName");
		String dssFileName = getDssFileName();
		// Written relative to the data base directory; readXml resolves it against the same
		// directory, so the file name round-trips.
		dssFileName = StringUtil.relativize(DataPaths.getBaseDirectory(), dssFileName);
		element.addContent(dssFileName);
		sample.addContent(element);

		element = new Element("DssPathname");
		element.addContent(getDssPathname());
		sample.addContent(element);

		parent.addContent(sample);
	}

	/**
	 * Needs a ParameterType child; without one, the first getAttributeValue call throws a
	 * NullPointerException.
	 */
	private void readXml(Element parent) {
		Element element = parent.getChild("ParameterType");
		String key = "name";
		String name = element.getAttributeValue(key);

		ElementType groupType = null;
		key = "category";
		String tmp = element.getAttributeValue(key);
		if (tmp != null) {
			groupType = ElementType.fromName(tmp);
		}

		CategoryType category = null;
		key = "method";
		tmp = element.getAttributeValue(key);
		// The method is looked up only when the category attribute named a group type that
		// ElementType.fromName recognised.
		if (tmp != null && groupType != null) {
			category = ComponentFactory.createMethod(
				groupType, tmp);
		}

		// Example: unitSystem="SI" gives 2. With no unitSystem attribute but a units attribute,
		// HecDataConversion derives the system from the unit string. With neither attribute, the
		// value stays 0.
		int unitSystem = 0;
		tmp = element.getAttributeValue("unitSystem");
		if ("USCustomary".equals(tmp)) {
			unitSystem = 1;
		} else if ("SI".equals(tmp)) {
			unitSystem = 2;
		} else {
			// Fall back to the units attribute.
			tmp = element.getAttributeValue("units");
			if (tmp != null) {
				unitSystem = HecDataConversion.getUnitSystem(tmp);
			}
		}

		// If the category or method is missing or unknown, no parameter is set, but the target and
		// DSS fields below are still read.
		if (category != null) {
			Parameter<?> param =
				ComponentFactory.createParameter(
					category, name, unitSystem);
			setParameter(param);
			key = "instance";
			tmp = element.getAttributeValue(key);
			if (tmp != null) {
				// A non-numeric instance attribute makes parseInt throw NumberFormatException.
				int instance = Integer.parseInt(tmp);
				param.setInstance(instance);
			}
		}

		String val = parent.getChildText("Target");
		setTarget(val);

		val = parent.getChildText("DssFileName");
		val = owner.resolveFilePath(DataPaths.getBaseDirectory(), val);
		setDssFileName(val);

		val = parent.getChildText("DssPathname");
		setDssPathname(val);
	}	// end readXml()

}	// end class ParameterSampleRecord
