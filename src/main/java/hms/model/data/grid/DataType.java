package hms.model.data.grid;

/**
 * The kinds of gridded and paired data that a project keeps.
 */
public enum DataType {
	/** Air pressure */
	AIR_PRESSURE,
	/** Albedo */
	ALBEDO,
	/** Area reduction factor */
	AREA_REDUCTION_FACTOR,
	/** Aspect */
	ASPECT,
	/** Ati coldrate */
	ATI_COLDRATE,
	/** Ati meltrate */
	ATI_MELTRATE,
	/** Cold content */
	COLD_CONTENT,
	/** Cold content ati */
	COLD_CONTENT_ATI,
	/** Crop coefficient */
	CROP_COEFFICIENT,
	/** Daily elevation pattern */
	DAILY_ELEVATION_PATTERN,
	/** Diameter percent table */
	DIAMETER_PERCENT_TABLE,
	/** Distance elevation table */
	DISTANCE_ELEVATION_TABLE,
	/** Duration precip */
	DURATION_PRECIP,
	/** Elevation */
	ELEVATION,
	/** Elevation area table */
	ELEVATION_AREA_TABLE,
	/** Elevation pattern */
	ELEVATION_PATTERN,
	/** Elevation perimeter table */
	ELEVATION_PERIMETER_TABLE,
	/** Elevation storage table */
	ELEVATION_STORAGE_TABLE,
	/** Elevation width table */
	ELEVATION_WIDTH_TABLE,
	/** Energy */
	ENERGY,
	/** Flow length */
	FLOW_LENGTH,
	/** Groundmelt pattern */
	GROUNDMELT_PATTERN,
	/** Humidity */
	HUMIDITY,
	/** Impervious area */
	IMPERVIOUS_AREA,
	/** Inflow diversion table */
	INFLOW_DIVERSION_TABLE,
	/** Inflow lag table */
	INFLOW_LAG_TABLE,
	/** Liquid water content */
	LIQUID_WATER_CONTENT,
	/** Melt rate ati */
	MELT_RATE_ATI,
	/** Moisture deficit */
	MOISTURE_DEFICIT,
	/** Outflow k table */
	OUTFLOW_K_TABLE,
	/** Parameter value */
	PARAMETER_VALUE,
	/** Parameter value pattern */
	PARAMETER_VALUE_PATTERN,
	/** Percent pattern */
	PERCENT_PATTERN,
	/** Percent table */
	PERCENT_TABLE,
	/** Percolation rate */
	PERCOLATION_RATE,
	/** Porosity */
	POROSITY,
	/** Precipitation */
	PRECIPITATION,
	/** Precipitation frequency */
	PRECIPITATION_FREQUENCY,
	/** Precipitation normal */
	PRECIPITATION_NORMAL,
	/** Precipitation storm duration */
	PRECIPITATION_STORM_DURATION,
	/** Precipitation storm time to peak */
	PRECIPITATION_STORM_TIME_TO_PEAK,
	/** Probability distribution */
	PROBABILITY_DISTRIBUTION,
	/** Radiation */
	RADIATION,
	/** Roughness */
	ROUGHNESS,
	/** Saturation */
	SATURATION,
	/** Scs curve number */
	SCS_CURVE_NUMBER,
	/** Slope */
	SLOPE,
	/** Snow depth */
	SNOW_DEPTH,
	/** Snow water equivalent */
	SNOW_WATER_EQUIVALENT,
	/** Stage flow table */
	STAGE_FLOW_TABLE,
	/** Storage capacity */
	STORAGE_CAPACITY,
	/** Storage coefficient */
	STORAGE_COEFFICIENT,
	/** Storage outflow table */
	STORAGE_OUTFLOW_TABLE,
	/** Storage pattern */
	STORAGE_PATTERN,
	/** Temperature */
	TEMPERATURE,
	/** Uhg table */
	UHG_TABLE,
	/** Unknown */
	UNKNOWN,
	/** Water content */
	WATER_CONTENT,
	/** Water potential */
	WATER_POTENTIAL,
	/** Wind speed */
	WIND_SPEED;
}
