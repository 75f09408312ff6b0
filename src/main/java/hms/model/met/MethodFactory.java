package hms.model.met;

import hms.model.data.gage.GageType;

/**
 * A method that builds the per-subbasin components that compute its values.
 */
public interface MethodFactory
{
	/**
	 * @return the kind of gage the components read their values from
	 */
	GageType getDataType();
}
