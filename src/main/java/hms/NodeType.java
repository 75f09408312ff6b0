package hms;

import hms.model.data.gage.GageType;
import hms.model.data.grid.DataType;

/**
 * The kinds of item that a project holds and the explorer shows, by which changes are told apart.
 */
public enum NodeType {
	/** Air pressure grid */
	AIR_PRESSURE,
	/** Albedo grid */
	ALBEDO,
	/** Aspect grid */
	ASPECT,
	/** Ati coldrate */
	ATI_COLDRATE,
	/** Ati meltrate */
	ATI_MELTRATE,
	/** Baseflow */
	BASEFLOW,
	/** Basin */
	BASIN,
	/** Basin manager */
	BASIN_MANAGER,
	/** Canopy */
	CANOPY,
	/** Canopy 2 */
	CANOPY_2,
	/** Channelloss */
	CHANNELLOSS,
	/** Channelsediment */
	CHANNELSEDIMENT,
	/** Cold content grid */
	COLD_CONTENT,
	/** Cold content ati grid */
	COLD_CONTENT_ATI,
	/** Control */
	CONTROL,
	/** Crop coefficient grid */
	CROP_COEFFICIENT,
	/** Cross sections */
	CROSS_SECTIONS,
	/** Daily elevation pattern */
	DAILY_ELEVATION_PATTERN,
	/** Depth area analysis point */
	DEPTH_AREA_ANALYSIS_POINT,
	/** Depth area result */
	DEPTH_AREA_RESULT,
	/** Discretization */
	DISCRETIZATION,
	/** Diversion */
	DIVERSION,
	/** Diversion flow */
	DIVERSION_FLOW,
	/** Diversion sediment */
	DIVERSION_SEDIMENT,
	/** Dp function */
	DP_FUNCTION,
	/** Durp function */
	DURP_FUNCTION,
	/** Ea function */
	EA_FUNCTION,
	/** Ed function */
	ED_FUNCTION,
	/** Elevation grid */
	ELEVATION,
	/** Elevation pattern */
	ELEVATION_PATTERN,
	/** Energy grid */
	ENERGY,
	/** Erosion */
	EROSION,
	/** Es function */
	ES_FUNCTION,
	/** Evapotranspiration */
	EVAPOTRANSPIRATION,
	/** Evapotrans subbasin */
	EVAPOTRANS_SUBBASIN,
	/** Ewp function */
	EWP_FUNCTION,
	/** Ew function */
	EW_FUNCTION,
	/** Flow length grid */
	FLOW_LENGTH,
	/** Forecast alternative */
	FORECAST_ALTERNATIVE,
	/** Forecast result */
	FORECAST_RESULT,
	/** Frequency curve graph */
	FREQUENCY_CURVE_GRAPH,
	/** Frequency curve table */
	FREQUENCY_CURVE_TABLE,
	/** Frequency element */
	FREQUENCY_ELEMENT,
	/** Frequency ordinate */
	FREQUENCY_ORDINATE,
	/** Frequency result */
	FREQUENCY_RESULT,
	/** Gage */
	GAGE,
	/** Graph convergence statistic */
	GRAPH_CONVERGENCE_STATISTIC,
	/** Graph element daa */
	GRAPH_ELEMENT_DAA,
	/** Graph element fac */
	GRAPH_ELEMENT_FAC,
	/** Graph element for */
	GRAPH_ELEMENT_FOR,
	/** Graph element opt */
	GRAPH_ELEMENT_OPT,
	/** Graph element run */
	GRAPH_ELEMENT_RUN,
	/** Graph objective function */
	GRAPH_OBJECTIVE_FUNCTION,
	/** Graph optimized obs data */
	GRAPH_OPTIMIZED_OBS_DATA,
	/** Graph optimized parameter */
	GRAPH_OPTIMIZED_PARAMETER,
	/** Grid */
	GRID,
	/** Humidity grid */
	HUMIDITY,
	/** Id function */
	ID_FUNCTION,
	/** Impervious area grid */
	IMPERVIOUS_AREA,
	/** Inflow lag function */
	INFLOW_LAG_FUNCTION,
	/** Junction */
	JUNCTION,
	/** Kw channel */
	KW_CHANNEL,
	/** Kw collector */
	KW_COLLECTOR,
	/** Kw plane 1 */
	KW_PLANE_1,
	/** Kw plane 2 */
	KW_PLANE_2,
	/** Kw sub collector */
	KW_SUB_COLLECTOR,
	/** Liquid water content grid */
	LIQUID_WATER_CONTENT,
	/** Longwave */
	LONGWAVE,
	/** Longwave subbasin */
	LONGWAVE_SUBBASIN,
	/** Loss rate */
	LOSS_RATE,
	/** Loss rate 2 */
	LOSS_RATE_2,
	/** Melt rate ati grid */
	MELT_RATE_ATI,
	/** Met */
	MET,
	/** Meteorology subbasin */
	METEOROLOGY_SUBBASIN,
	/** Met precip gage */
	MET_PRECIP_GAGE,
	/** Met temp gage */
	MET_TEMP_GAGE,
	/** Met total storm gage */
	MET_TOTAL_STORM_GAGE,
	/** Moisture deficit grid */
	MOISTURE_DEFICIT,
	/** Optimization result */
	OPTIMIZATION_RESULT,
	/** Optimization trial */
	OPTIMIZATION_TRIAL,
	/** Outflow k function */
	OUTFLOW_K_FUNCTION,
	/** Paired data table */
	PAIRED_DATA_TABLE,
	/** Parameter value pattern */
	PARAMETER_VALUE_PATTERN,
	/** Percent pattern */
	PERCENT_PATTERN,
	/** Percolation rate grid */
	PERCOLATION_RATE,
	/** Porosity grid */
	POROSITY,
	/** Precipitation */
	PRECIPITATION,
	/** Precipitation frequency grid */
	PRECIPITATION_FREQUENCY,
	/** Precipitation normal grid */
	PRECIPITATION_NORMAL,
	/** Precipitation storm duration grid */
	PRECIPITATION_STORM_DURATION,
	/** Precipitation storm time to peak grid */
	PRECIPITATION_STORM_TIME_TO_PEAK,
	/** Precipitation subbasin */
	PRECIPITATION_SUBBASIN,
	/** Probability distribution */
	PROBABILITY_DISTRIBUTION,
	/** Project */
	PROJECT,
	/** Radiation grid */
	RADIATION,
	/** Reach */
	REACH,
	/** Reservoir */
	RESERVOIR,
	/** Reservoir sediment */
	RESERVOIR_SEDIMENT,
	/** Reservoir struct addrelease */
	RESERVOIR_STRUCT_ADDRELEASE,
	/** Reservoir struct dambreak */
	RESERVOIR_STRUCT_DAMBREAK,
	/** Reservoir struct damseepage */
	RESERVOIR_STRUCT_DAMSEEPAGE,
	/** Reservoir struct damtop */
	RESERVOIR_STRUCT_DAMTOP,
	/** Reservoir struct evaporation */
	RESERVOIR_STRUCT_EVAPORATION,
	/** Reservoir struct outlet */
	RESERVOIR_STRUCT_OUTLET,
	/** Reservoir struct outlet level */
	RESERVOIR_STRUCT_OUTLET_LEVEL,
	/** Reservoir struct pump */
	RESERVOIR_STRUCT_PUMP,
	/** Reservoir struct rule */
	RESERVOIR_STRUCT_RULE,
	/** Reservoir struct spillway */
	RESERVOIR_STRUCT_SPILLWAY,
	/** Reservoir struct spillway gate */
	RESERVOIR_STRUCT_SPILLWAY_GATE,
	/** Reservoir struct storage objective */
	RESERVOIR_STRUCT_STORAGE_OBJECTIVE,
	/** Reservoir struct zone */
	RESERVOIR_STRUCT_ZONE,
	/** Roughness grid */
	ROUGHNESS,
	/** Route */
	ROUTE,
	/** Run */
	RUN,
	/** Run result */
	RUN_RESULT,
	/** Saturation grid */
	SATURATION,
	/** Scs curve number grid */
	SCS_CURVE_NUMBER,
	/** Sd function */
	SD_FUNCTION,
	/** Sediment result folder */
	SEDIMENT_RESULT_FOLDER,
	/** Sg curves */
	SG_CURVES,
	/** Shortwave */
	SHORTWAVE,
	/** Shortwave subbasin */
	SHORTWAVE_SUBBASIN,
	/** Sink */
	SINK,
	/** Slope grid */
	SLOPE,
	/** Snow */
	SNOW,
	/** Snow depth grid */
	SNOW_DEPTH,
	/** Snow elevation band */
	SNOW_ELEVATION_BAND,
	/** Snow water equivalent grid */
	SNOW_WATER_EQUIVALENT,
	/** Source */
	SOURCE,
	/** Source flow */
	SOURCE_FLOW,
	/** Source sediment */
	SOURCE_SEDIMENT,
	/** Storage capacity grid */
	STORAGE_CAPACITY,
	/** Storage coefficient grid */
	STORAGE_COEFFICIENT,
	/** Storage pattern */
	STORAGE_PATTERN,
	/** Subbasin */
	SUBBASIN,
	/** Summary da peak flow */
	SUMMARY_DA_PEAK_FLOW,
	/** Summary element daa */
	SUMMARY_ELEMENT_DAA,
	/** Summary element fac */
	SUMMARY_ELEMENT_FAC,
	/** Summary element for */
	SUMMARY_ELEMENT_FOR,
	/** Summary element opt */
	SUMMARY_ELEMENT_OPT,
	/** Summary element run */
	SUMMARY_ELEMENT_RUN,
	/** Summary ensemble statistic */
	SUMMARY_ENSEMBLE_STATISTIC,
	/** Summary ensemble timeseries */
	SUMMARY_ENSEMBLE_TIMESERIES,
	/** Summary fac global */
	SUMMARY_FAC_GLOBAL,
	/** Summary objective function */
	SUMMARY_OBJECTIVE_FUNCTION,
	/** Summary optimized parameters */
	SUMMARY_OPTIMIZED_PARAMETERS,
	/** Summary run calibration */
	SUMMARY_RUN_CALIBRATION,
	/** Summary run global */
	SUMMARY_RUN_GLOBAL,
	/** Summary uncertainty statistic */
	SUMMARY_UNCERTAINTY_STATISTIC,
	/** Summary uncertainty timeseries */
	SUMMARY_UNCERTAINTY_TIMESERIES,
	/** Summary uncertainty variable */
	SUMMARY_UNCERTAINTY_VARIABLE,
	/** Surface */
	SURFACE,
	/** Surface 2 */
	SURFACE_2,
	/** Temperature grid */
	TEMPERATURE,
	/** Terrain */
	TERRAIN,
	/** Terrain manager */
	TERRAIN_MANAGER,
	/** Timeseries element daa */
	TIMESERIES_ELEMENT_DAA,
	/** Timeseries element fac */
	TIMESERIES_ELEMENT_FAC,
	/** Timeseries element for */
	TIMESERIES_ELEMENT_FOR,
	/** Timeseries element opt */
	TIMESERIES_ELEMENT_OPT,
	/** Timeseries element run */
	TIMESERIES_ELEMENT_RUN,
	/** Time window */
	TIME_WINDOW,
	/** Transform */
	TRANSFORM,
	/** Trial objective */
	TRIAL_OBJECTIVE,
	/** Trial parameter */
	TRIAL_PARAMETER,
	/** Trial search */
	TRIAL_SEARCH,
	/** Ts air pressure gage */
	TS_AIR_PRESSURE_GAGE,
	/** Ts altitude gage */
	TS_ALTITUDE_GAGE,
	/** Ts concentration gage */
	TS_CONCENTRATION_GAGE,
	/** Ts crop gage */
	TS_CROP_GAGE,
	/** Ts discharge gage */
	TS_DISCHARGE_GAGE,
	/** Ts et gage */
	TS_ET_GAGE,
	/** Ts humidity gage */
	TS_HUMIDITY_GAGE,
	/** Ts percent gage */
	TS_PERCENT_GAGE,
	/** Ts precip gage */
	TS_PRECIP_GAGE,
	/** Ts sediment gage */
	TS_SEDIMENT_GAGE,
	/** Ts solar gage */
	TS_SOLAR_GAGE,
	/** Ts stage gage */
	TS_STAGE_GAGE,
	/** Ts storage gage */
	TS_STORAGE_GAGE,
	/** Ts sunshine gage */
	TS_SUNSHINE_GAGE,
	/** Ts swe gage */
	TS_SWE_GAGE,
	/** Ts temperature gage */
	TS_TEMPERATURE_GAGE,
	/** Ts windspeed gage */
	TS_WINDSPEED_GAGE,
	/** Two d connection */
	TWO_D_CONNECTION,
	/** Two d connection result folder */
	TWO_D_CONNECTION_RESULT_FOLDER,
	/** Uh curves */
	UH_CURVES,
	/** Uncertainty analysis */
	UNCERTAINTY_ANALYSIS,
	/** Undefined */
	UNDEFINED,
	/** Water content grid */
	WATER_CONTENT,
	/** Water potential grid */
	WATER_POTENTIAL,
	/** Wind speed grid */
	WIND_SPEED,
	/** Zone configuration */
	ZONE_CONFIGURATION;

	/**
	 * The explorer kind of a gage of a type.
	 *
	 * @param type a gage type
	 * @return the kind, or {@link #UNDEFINED} for an unknown type
	 */
	public static NodeType fromGageType(GageType type) {
		return switch (type) {
			case AIR_PRESSURE -> TS_AIR_PRESSURE_GAGE;
			case ALTITUDE -> TS_ALTITUDE_GAGE;
			case CONCENTRATION -> TS_CONCENTRATION_GAGE;
			case CROP_COEFFICIENT -> TS_CROP_GAGE;
			case ET_GAGE -> TS_ET_GAGE;
			case FLOW_GAGE -> TS_DISCHARGE_GAGE;
			case HUMIDITY -> TS_HUMIDITY_GAGE;
			case PERCENT -> TS_PERCENT_GAGE;
			case PRECIP_GAGE -> TS_PRECIP_GAGE;
			case RADIATION -> TS_SOLAR_GAGE;
			case SEDIMENT_LOAD -> TS_SEDIMENT_GAGE;
			case STAGE_GAGE -> TS_STAGE_GAGE;
			case STORAGE_GAGE -> TS_STORAGE_GAGE;
			case SUNSHINE_HOURS -> TS_SUNSHINE_GAGE;
			case SWE_GAGE -> TS_SWE_GAGE;
			case TEMPERATURE_GAGE -> TS_TEMPERATURE_GAGE;
			case WINDSPEED -> TS_WINDSPEED_GAGE;
			case UNKNOWN -> UNDEFINED;
		};
	}

	/** @return true for the kinds of gage element */
	public boolean isGage() {
		return getGageType() != GageType.UNKNOWN;
	}

	/** @return the gage type of a gage element, {@link GageType#UNKNOWN} for other kinds */
	public GageType getGageType() {
		for (GageType type : GageType.values()) {
			if (type != GageType.UNKNOWN && fromGageType(type) == this) {
				return type;
			}
		}
		return GageType.UNKNOWN;
	}

	/** @return true for the kinds of paired data element */
	public boolean isPairedData() {
		return getPairedDataType() != DataType.UNKNOWN;
	}

	/** @return the paired data type of a paired data element, {@link DataType#UNKNOWN} for other kinds */
	public DataType getPairedDataType() {
		return switch (this) {
			case SD_FUNCTION -> DataType.STORAGE_OUTFLOW_TABLE;
			case ES_FUNCTION -> DataType.ELEVATION_STORAGE_TABLE;
			case EA_FUNCTION -> DataType.ELEVATION_AREA_TABLE;
			case ED_FUNCTION -> DataType.STAGE_FLOW_TABLE;
			case UH_CURVES -> DataType.UHG_TABLE;
			case SG_CURVES -> DataType.PERCENT_TABLE;
			case CROSS_SECTIONS -> DataType.DISTANCE_ELEVATION_TABLE;
			case INFLOW_LAG_FUNCTION -> DataType.INFLOW_LAG_TABLE;
			case OUTFLOW_K_FUNCTION -> DataType.OUTFLOW_K_TABLE;
			case ID_FUNCTION -> DataType.INFLOW_DIVERSION_TABLE;
			case EW_FUNCTION -> DataType.ELEVATION_WIDTH_TABLE;
			case EWP_FUNCTION -> DataType.ELEVATION_PERIMETER_TABLE;
			case DP_FUNCTION -> DataType.DIAMETER_PERCENT_TABLE;
			case DURP_FUNCTION -> DataType.DURATION_PRECIP;
			case ATI_MELTRATE -> DataType.ATI_MELTRATE;
			case ATI_COLDRATE -> DataType.ATI_COLDRATE;
			case PERCENT_PATTERN -> DataType.PERCENT_PATTERN;
			case PARAMETER_VALUE_PATTERN -> DataType.PARAMETER_VALUE_PATTERN;
			case STORAGE_PATTERN -> DataType.STORAGE_PATTERN;
			case ELEVATION_PATTERN -> DataType.ELEVATION_PATTERN;
			case DAILY_ELEVATION_PATTERN -> DataType.DAILY_ELEVATION_PATTERN;
			case PROBABILITY_DISTRIBUTION -> DataType.PROBABILITY_DISTRIBUTION;
			default -> DataType.UNKNOWN;
		};
	}

	/** @return true for the kinds of grid element */
	public boolean isGrid() {
		return getGridType() != DataType.UNKNOWN;
	}

	/** @return the grid type of a grid element, {@link DataType#UNKNOWN} for other kinds */
	public DataType getGridType() {
		return DataType.fromElementType(this);
	}
}
