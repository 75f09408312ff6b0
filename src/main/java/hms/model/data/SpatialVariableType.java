package hms.model.data;

/**
 * The kinds of value that a compute writes over its grid cells: states and fluxes of the snow
 * pack, the soil and the surface, meteorologic fields, and two-dimensional flow and sediment
 * results. Each kind has a default name, which results files store.
 */
public enum SpatialVariableType {
	/** Air Temperature */
	AIR_TEMPERATURE("Air Temperature"),
	/** Albedo */
	ALBEDO("Albedo"),
	/** ATI */
	ATI("ATI"),
	/** Atmospheric Pressure */
	ATMOSPHERIC_PRESSURE("Atmospheric Pressure"),
	/** Bed Change */
	BED_CHANGE("Bed Change"),
	/** Cell Velocity */
	CELL_VELOCITY("Cell Velocity"),
	/** Clay Bed Change */
	CLAY_BED_CHANGE("Clay Bed Change"),
	/** Clay Sediment Concentration */
	CLAY_SEDIMENT_CONCENTRATION("Clay Sediment Concentration"),
	/** Cold Content */
	COLD_CONTENT("Cold Content"),
	/** Cold Content ATI */
	COLD_CONTENT_ATI("Cold Content ATI"),
	/** Cumulative Excess */
	CUM_EXCESS("Cumulative Excess"),
	/** Cumulative Loss */
	CUM_LOSS("Cumulative Loss"),
	/** Cumulative Precip */
	CUM_PRECIP("Cumulative Precip"),
	/** Face Velocity */
	FACE_VELOCITY("Face Velocity"),
	/** Flow Depth */
	FLOW_DEPTH("Flow Depth"),
	/** Gravel Bed Change */
	GRAVEL_BED_CHANGE("Gravel Bed Change"),
	/** Gravel Sediment Concentration */
	GRAVEL_SEDIMENT_CONCENTRATION("Gravel Sediment Concentration"),
	/** Heat Deficit */
	HEAT_DEFICIT("Heat Deficit"),
	/** Humidity */
	HUMIDITY("Humidity"),
	/** Hydraulic Depth */
	HYDRAULIC_DEPTH("Hydraulic Depth"),
	/** Incremental Excess */
	INC_EXCESS("Incremental Excess"),
	/** Incremental Loss */
	INC_LOSS("Incremental Loss"),
	/** Incremental Precip */
	INC_PRECIP("Incremental Precip"),
	/** Liquid Water Content */
	LIQUID_WATER_CONTENT("Liquid Water Content"),
	/** Longwave Radiation */
	LONGWAVE_RADIATION("Longwave Radiation"),
	/** Melt Rate ATI */
	MELT_RATE_ATI("Melt Rate ATI"),
	/** Moisture Deficit */
	MOISTURE_DEFICIT("Moisture Deficit"),
	/** Net Shortwave Radiation */
	NET_SHORTWAVE_RADIATION("Net Shortwave Radiation"),
	/** Pack Condensation */
	PACK_CONDENSATION("Pack Condensation"),
	/** Pack Energy */
	PACK_ENERGY("Pack Energy"),
	/** Pack Sublimation */
	PACK_SUBLIMATION("Pack Sublimation"),
	/** Pack Temperature */
	PACK_TEMPERATURE("Pack Temperature"),
	/** Sand Bed Change */
	SAND_BED_CHANGE("Sand Bed Change"),
	/** Sand Sediment Concentration */
	SAND_SEDIMENT_CONCENTRATION("Sand Sediment Concentration"),
	/** Sediment Concentration */
	SEDIMENT_CONCENTRATION("Sediment Concentration"),
	/** Silt Bed Change */
	SILT_BED_CHANGE("Silt Bed Change"),
	/** Silt Sediment Concentration */
	SILT_SEDIMENT_CONCENTRATION("Silt Sediment Concentration"),
	/** Snow Depth */
	SNOW_DEPTH("Snow Depth"),
	/** Solar Shading Coefficient */
	SOLAR_SHADING_COEFFICIENT("Solar Shading Coefficient"),
	/** Surface Temperature */
	SURFACE_TEMPERATURE("Surface Temperature"),
	/** SWE */
	SWE("SWE"),
	/** Undefined */
	UNDEFINED("Undefined"),
	/** Water Surface Elevation */
	WATER_SURFACE_ELEVATION("Water Surface Elevation"),
	/** Wind Speed */
	WIND_SPEED("Wind Speed");

	private final String defaultName;

	SpatialVariableType(String defaultName) {
		this.defaultName = defaultName;
	}

	/** @return the name a variable of this kind gets when none is given */
	public String getDefaultName() {
		return defaultName;
	}

	/**
	 * @param text a kind's default name or constant name, in any case
	 * @return the kind, or {@link #UNDEFINED} for null or an unknown name
	 */
	public static SpatialVariableType fromString(String text) {
		if (text != null) {
			String trimmed = text.trim();
			for (SpatialVariableType type : values()) {
				if (type.defaultName.equalsIgnoreCase(trimmed) || type.name().equalsIgnoreCase(trimmed)) {
					return type;
				}
			}
		}
		return UNDEFINED;
	}
}
