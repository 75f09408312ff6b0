package hms.model.data;

/**
 * The kinds of time series that computes write and views show. Each kind has an internal name,
 * which results files store and views show, and the C part of the .dss records it is written under.
 */
public enum SeriesType {
	/** Actual Et: the evapotranspiration of a soil moisture account */
	ACTUAL_ET("Actual Et", DataPaths.evapParam2()),
	/** Air Pressure */
	AIR_PRESSURE("Air Pressure", DataPaths.airPressureParameter()),
	/** Air Temperature */
	AIR_TEMPERATURE("Air Temperature", DataPaths.temperatureParam1()),
	/** Auxiliary Flow */
	AUXILIARY_FLOW("Auxiliary Flow", DataPaths.flowParam13()),
	/** Baseflow */
	BASEFLOW("Baseflow", DataPaths.flowParam4()),
	/** Bulk Flow */
	BULK_FLOW("Bulk Flow", DataPaths.bulkFlowParam1()),
	/** Channel Loss */
	CHANNEL_LOSS("Channel Loss", DataPaths.flowParam6()),
	/** Channel Stage */
	CHANNEL_STAGE("Channel Stage", DataPaths.stageParam4()),
	/** Cloud Cover */
	CLOUD_COVER("Cloud Cover", "CLOUD COVER"),
	/** Combined Inflow */
	COMBINED_INFLOW("Combined Inflow", DataPaths.flowParam3()),
	/** Combined Bulk Flow: the bulk flow entering an element */
	COMBINED_BULK_FLOW("Combined Bulk Flow", DataPaths.bulkFlowParam2()),
	/** Combined Sediment Load: the sediment load entering an element */
	COMBINED_SEDIMENT_LOAD("Combined Sediment Load", DataPaths.sedLoadParam10()),
	/** Combined Sediment Volume: the sediment volume entering an element */
	COMBINED_SEDIMENT_VOLUME("Combined Sediment Volume", DataPaths.sedVolParam1() + "-IN"),
	/** Combined Unregulated Inflow */
	COMBINED_UNREGULATED_INFLOW("Combined Unregulated Inflow", "FLOW-COMBINE-UNREGULATED"),
	/** Cumulative Observed Flow */
	CUMULATIVE_OBSERVED_FLOW("Cumulative Observed Flow", DataPaths.flowParam12()),
	/** Cumulative Outflow */
	CUMULATIVE_OUTFLOW("Cumulative Outflow", DataPaths.flowParam11()),
	/** Cumulative Precip */
	CUMULATIVE_PRECIP("Cumulative Precip", DataPaths.precipParam2()),
	/** Daily Average Temperature */
	DAILY_AVERAGE_TEMPERATURE("Daily Average Temperature", DataPaths.temperatureParam6()),
	/** Daily Maximum Shortwave Radiation */
	DAILY_MAXIMUM_SHORTWAVE_RADIATION("Daily Maximum Shortwave Radiation", DataPaths.dailyMaxShortwavePart()),
	/** Daily Maximum Temperature */
	DAILY_MAXIMUM_TEMPERATURE("Daily Maximum Temperature", DataPaths.temperatureParam4()),
	/** Daily Minimum Temperature */
	DAILY_MINIMUM_TEMPERATURE("Daily Minimum Temperature", DataPaths.temperatureParam5()),
	/** Dew Point Temperature */
	DEW_POINT_TEMPERATURE("Dew Point Temperature", DataPaths.temperatureParam3()),
	/** Direct Flow: the direct runoff of a subbasin's transform */
	DIRECT_FLOW("Direct Flow", DataPaths.flowParam5()),
	/** Diverted Flow */
	DIVERTED_FLOW("Diverted Flow", DataPaths.divertedFlowName()),
	/** Diverted Sediment */
	DIVERTED_SEDIMENT("Diverted Sediment", DataPaths.divertedSedimentName()),
	/** Groundwater 1 Storage: the storage of a soil moisture account's first groundwater layer */
	GROUNDWATER_1_STORAGE("Groundwater 1 Storage", DataPaths.smaStoreParam1() + "-1"),
	/** Groundwater 2 Storage: the storage of a soil moisture account's second groundwater layer */
	GROUNDWATER_2_STORAGE("Groundwater 2 Storage", DataPaths.smaStoreParam1() + "-2"),
	/** Humidity */
	HUMIDITY("Humidity", DataPaths.humidityParameter()),
	/** Incremental Precip */
	INCREMENTAL_PRECIP("Incremental Precip", DataPaths.precipParam1()),
	/** Local Flow */
	LOCAL_FLOW("Local Flow", DataPaths.flowParam10()),
	/** Long Wave Radiation */
	LONG_WAVE_RADIATION("Long Wave Radiation", DataPaths.radiationParam2()),
	/** LWASS */
	LWASS("LWASS", DataPaths.precipParam9()),
	/** Moisture Deficit */
	MOISTURE_DEFICIT("Moisture Deficit", DataPaths.moistDefParam1()),
	/** Net Radiation */
	NET_RADIATION("Net Radiation", DataPaths.radiationParam3()),
	/** Observed Flow */
	OBSERVED_FLOW("Observed Flow", DataPaths.flowParam2()),
	/** Observed Inflow */
	OBSERVED_INFLOW("Observed Inflow", "FLOW-INFLOW-OBSERVED"),
	/** Observed Outflow */
	OBSERVED_OUTFLOW("Observed Outflow", "FLOW-OUTFLOW-OBSERVED"),
	/** Observed Reservoir Elevation */
	OBSERVED_RESERVOIR_ELEVATION("Observed Reservoir Elevation", DataPaths.resElevParam2()),
	/** Observed Sediment */
	OBSERVED_SEDIMENT("Observed Sediment", DataPaths.sedLoadParam3()),
	/** Observed Stage */
	OBSERVED_STAGE("Observed Stage", DataPaths.stageParam2()),
	/** Observed Storage */
	OBSERVED_STORAGE("Observed Storage", DataPaths.resStorageParam2()),
	/** Observed Swe */
	OBSERVED_SWE("Observed Swe", DataPaths.sweParam2()),
	/** Outflow */
	OUTFLOW("Outflow", DataPaths.flowParam1()),
	/** Potential Et */
	POTENTIAL_ET("Potential Et", DataPaths.evapParam1()),
	/** Precip Excess */
	PRECIP_EXCESS("Precip Excess", DataPaths.precipParam3()),
	/** Precip Loss: the part of a subbasin's precipitation its loss method keeps */
	PRECIP_LOSS("Precip Loss", DataPaths.precipParam4()),
	/** Reference Et */
	REFERENCE_ET("Reference Et", "ET-REFERENCE"),
	/** Reservoir Elevation */
	RESERVOIR_ELEVATION("Reservoir Elevation", DataPaths.resElevParam1()),
	/** Residual Flow */
	RESIDUAL_FLOW("Residual Flow", DataPaths.flowParam8()),
	/** Residual Swe */
	RESIDUAL_SWE("Residual Swe", DataPaths.sweParam3()),
	/** Sediment Concentration */
	SEDIMENT_CONCENTRATION("Sediment Concentration", DataPaths.sedConcParam()),
	/** Sediment Load */
	SEDIMENT_LOAD("Sediment Load", DataPaths.sedLoadParam2()),
	/** Sediment Volume */
	SEDIMENT_VOLUME("Sediment Volume", DataPaths.sedVolParam1()),
	/** Short Wave Radiation */
	SHORT_WAVE_RADIATION("Short Wave Radiation", DataPaths.radiationParam1()),
	/** Simulated Flow */
	SIMULATED_FLOW("Simulated Flow", DataPaths.flowParam14()),
	/** Soil Percolation: what a soil moisture account's soil drains to its groundwater */
	SOIL_PERCOLATION("Soil Percolation", DataPaths.smaPercParam1()),
	/** Soil Storage: the storage of a soil moisture account's soil */
	SOIL_STORAGE("Soil Storage", DataPaths.smaStoreParam2()),
	/** Stage */
	STAGE("Stage", DataPaths.stageParam1()),
	/** Storage */
	STORAGE("Storage", DataPaths.resStorageParam1()),
	/** SWE */
	SWE("SWE", DataPaths.sweParam1()),
	/** Tailwater Stage */
	TAILWATER_STAGE("Tailwater Stage", DataPaths.stageParam3()),
	/** Unknown */
	UNKNOWN("Unknown", ""),
	/** Unregulated Diverted Flow */
	UNREGULATED_DIVERTED_FLOW("Unregulated Diverted Flow", DataPaths.unregulatedDivertedFlowName()),
	/** Unregulated Outflow */
	UNREGULATED_OUTFLOW("Unregulated Outflow", DataPaths.flowParam9()),
	/** Wind Speed */
	WIND_SPEED("Wind Speed", DataPaths.windspeedParameter());

	private final String internalName;
	private final String partC;

	SeriesType(String internalName, String partC) {
		this.internalName = internalName;
		this.partC = partC;
	}

	/** @return the internal name, which results files store */
	public String getName() {
		return internalName;
	}

	/** @return the name shown for this kind */
	public String getDisplayName() {
		return internalName;
	}

	/** @return the C part of the .dss records this kind is written under */
	public String getPartC() {
		return partC;
	}

	/** @return the position of this kind among all kinds */
	public int getIndex() {
		return ordinal();
	}

	/** @return true for kinds whose values are percentages */
	public boolean isPercent() {
		return this == HUMIDITY || this == CLOUD_COVER;
	}

	/**
	 * @param name an internal name or a constant name, in any case
	 * @return the kind, or {@link #UNKNOWN} for null or an unknown name
	 */
	public static SeriesType fromName(String name) {
		if (name != null) {
			String trimmed = name.trim();
			for (SeriesType type : values()) {
				if (type.internalName.equalsIgnoreCase(trimmed) || type.name().equalsIgnoreCase(trimmed)) {
					return type;
				}
			}
		}
		return UNKNOWN;
	}

	/**
	 * @param name an internal name, as {@link #toString()} writes it
	 * @return the kind, as {@link #fromName(String)}
	 */
	public static SeriesType fromInternalName(String name) {
		return fromName(name);
	}

	/**
	 * @param name a name, as {@link #fromName(String)} reads it
	 * @return the kind
	 */
	public static SeriesType fromString(String name) {
		return fromName(name);
	}

	/**
	 * The place of a kind in lists: the order of the kinds.
	 *
	 * @param name an internal name
	 * @return its position, or the position of {@link #UNKNOWN}
	 */
	public static int orderOf(String name) {
		return fromName(name).ordinal();
	}

	/** @return the internal name */
	@Override
	public String toString() {
		return internalName;
	}
}
