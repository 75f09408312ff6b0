package hms.model.met;

import hms.model.data.gage.GageType;

/**
 * A per-subbasin source that reads its values from a named gage.
 */
public interface GageSource
{
	/**
	 * @param name the name of the gage the values are read from
	 */
	void setSourceName(String name);

	/**
	 * @return the name of the gage the values are read from
	 */
	String getSourceName();

	/**
	 * @return the kind of gage the values are read from
	 */
	GageType getDataType();
}
