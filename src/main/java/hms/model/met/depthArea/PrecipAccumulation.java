package hms.model.met.depthArea;

import hec.heclib.dss.DssDataType;
import hms.model.data.DataPaths;

/**
 * Ways a precipitation series accumulates, each tied to a DSS data type and a parameter name.
 * UNSPECIFIED_PRECIP carries the invalid data type and an empty parameter name.
 */
public enum PrecipAccumulation
{
	CUMULATIVE_PRECIP("Cumulative Precipitation", DssDataType.INST_CUM, DataPaths.getCumulativePrecipParameter()),
	INCREMENTAL_PRECIP("Incremental Precipitation", DssDataType.PER_CUM, DataPaths.getIncrementalPrecipParameter()),
	UNSPECIFIED_PRECIP("Unspecified Precipitation", DssDataType.INVAL, "");

	private String _internalName;
	private DssDataType _dataType;
	private String _parameterName;

	PrecipAccumulation(String name, DssDataType type, String paramName)
	{
		_internalName = name;
		_dataType = type;
		_parameterName = paramName;
	}

	/**
	 * Returns the internal name for the precip accumulation type.
	 * @return name
	 */
	@Override
	public String toString()
	{
		return _internalName;
	}

	public DssDataType getDataType()
	{
		return _dataType;
	}

	/**
	 * Returns the parameter name for the precip accumulation type.
	 * @return parameter name
	 */
	public String getParameterName()
	{
		return _parameterName;
	}
}
