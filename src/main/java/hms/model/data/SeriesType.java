package hms.model.data;

/**
 * The kinds of time series that elements compute or read.
 */
public enum SeriesType {
	/** Air pressure */
	AIR_PRESSURE,
	/** Air temperature */
	AIR_TEMPERATURE,
	/** Auxiliary flow */
	AUXILIARY_FLOW,
	/** Baseflow */
	BASEFLOW,
	/** Bulk flow */
	BULK_FLOW,
	/** Channel loss */
	CHANNEL_LOSS,
	/** Channel stage */
	CHANNEL_STAGE,
	/** Cloud cover */
	CLOUD_COVER,
	/** Combined inflow */
	COMBINED_INFLOW,
	/** Combined unregulated inflow */
	COMBINED_UNREGULATED_INFLOW,
	/** Cumulative observed flow */
	CUMULATIVE_OBSERVED_FLOW,
	/** Cumulative outflow */
	CUMULATIVE_OUTFLOW,
	/** Cumulative precip */
	CUMULATIVE_PRECIP,
	/** Daily average temperature */
	DAILY_AVERAGE_TEMPERATURE,
	/** Daily maximum shortwave radiation */
	DAILY_MAXIMUM_SHORTWAVE_RADIATION,
	/** Daily maximum temperature */
	DAILY_MAXIMUM_TEMPERATURE,
	/** Daily minimum temperature */
	DAILY_MINIMUM_TEMPERATURE,
	/** Dew point temperature */
	DEW_POINT_TEMPERATURE,
	/** Diverted flow */
	DIVERTED_FLOW,
	/** Diverted sediment */
	DIVERTED_SEDIMENT,
	/** Humidity */
	HUMIDITY,
	/** Incremental precip */
	INCREMENTAL_PRECIP,
	/** Local flow */
	LOCAL_FLOW,
	/** Long wave radiation */
	LONG_WAVE_RADIATION,
	/** Lwass */
	LWASS,
	/** Moisture deficit */
	MOISTURE_DEFICIT,
	/** Net radiation */
	NET_RADIATION,
	/** Observed flow */
	OBSERVED_FLOW,
	/** Observed inflow */
	OBSERVED_INFLOW,
	/** Observed outflow */
	OBSERVED_OUTFLOW,
	/** Observed reservoir elevation */
	OBSERVED_RESERVOIR_ELEVATION,
	/** Observed sediment */
	OBSERVED_SEDIMENT,
	/** Observed stage */
	OBSERVED_STAGE,
	/** Observed storage */
	OBSERVED_STORAGE,
	/** Observed swe */
	OBSERVED_SWE,
	/** Outflow */
	OUTFLOW,
	/** Potential et */
	POTENTIAL_ET,
	/** Precip excess */
	PRECIP_EXCESS,
	/** Reference et */
	REFERENCE_ET,
	/** Reservoir elevation */
	RESERVOIR_ELEVATION,
	/** Residual flow */
	RESIDUAL_FLOW,
	/** Residual swe */
	RESIDUAL_SWE,
	/** Sediment concentration */
	SEDIMENT_CONCENTRATION,
	/** Sediment load */
	SEDIMENT_LOAD,
	/** Sediment volume */
	SEDIMENT_VOLUME,
	/** Short wave radiation */
	SHORT_WAVE_RADIATION,
	/** Simulated flow */
	SIMULATED_FLOW,
	/** Stage */
	STAGE,
	/** Storage */
	STORAGE,
	/** Swe */
	SWE,
	/** Tailwater stage */
	TAILWATER_STAGE,
	/** Unknown */
	UNKNOWN,
	/** Unregulated diverted flow */
	UNREGULATED_DIVERTED_FLOW,
	/** Unregulated outflow */
	UNREGULATED_OUTFLOW,
	/** Wind speed */
	WIND_SPEED;
}
