package hms.model.data.grid;

import hms.NodeType;
import hms.model.data.GageMetadata;

import java.util.Locale;

/**
 * The kinds of gridded and paired data that a project keeps. Each type is either a paired data
 * type (tables, curves and patterns) or a grid type; its kind tells which store holds its records.
 */
public enum DataType implements GageMetadata {
	/** Air pressure */
	AIR_PRESSURE(GRID),
	/** Albedo */
	ALBEDO(GRID),
	/** Area reduction factor */
	AREA_REDUCTION_FACTOR(PAIRED_DATA),
	/** Aspect */
	ASPECT(GRID),
	/** Ati coldrate */
	ATI_COLDRATE(PAIRED_DATA),
	/** Ati meltrate */
	ATI_MELTRATE(PAIRED_DATA),
	/** Cold content */
	COLD_CONTENT(GRID),
	/** Cold content ati */
	COLD_CONTENT_ATI(GRID),
	/** Crop coefficient */
	CROP_COEFFICIENT(GRID),
	/** Daily elevation pattern */
	DAILY_ELEVATION_PATTERN(PAIRED_DATA),
	/** Diameter percent table */
	DIAMETER_PERCENT_TABLE(PAIRED_DATA),
	/** Distance elevation table */
	DISTANCE_ELEVATION_TABLE(PAIRED_DATA),
	/** Duration precip */
	DURATION_PRECIP(PAIRED_DATA),
	/** Elevation */
	ELEVATION(GRID),
	/** Elevation area table */
	ELEVATION_AREA_TABLE(PAIRED_DATA),
	/** Elevation pattern */
	ELEVATION_PATTERN(PAIRED_DATA),
	/** Elevation perimeter table */
	ELEVATION_PERIMETER_TABLE(PAIRED_DATA),
	/** Elevation storage table */
	ELEVATION_STORAGE_TABLE(PAIRED_DATA),
	/** Elevation width table */
	ELEVATION_WIDTH_TABLE(PAIRED_DATA),
	/** Energy */
	ENERGY(GRID),
	/** Flow length */
	FLOW_LENGTH(GRID),
	/** Groundmelt pattern */
	GROUNDMELT_PATTERN(PAIRED_DATA),
	/** Humidity */
	HUMIDITY(GRID),
	/** Impervious area */
	IMPERVIOUS_AREA(GRID),
	/** Inflow diversion table */
	INFLOW_DIVERSION_TABLE(PAIRED_DATA),
	/** Inflow lag table */
	INFLOW_LAG_TABLE(PAIRED_DATA),
	/** Liquid water content */
	LIQUID_WATER_CONTENT(GRID),
	/** Melt rate ati */
	MELT_RATE_ATI(GRID),
	/** Moisture deficit */
	MOISTURE_DEFICIT(GRID),
	/** Outflow k table */
	OUTFLOW_K_TABLE(PAIRED_DATA),
	/** Parameter value */
	PARAMETER_VALUE(PAIRED_DATA),
	/** Parameter value pattern */
	PARAMETER_VALUE_PATTERN(PAIRED_DATA),
	/** Percent pattern */
	PERCENT_PATTERN(PAIRED_DATA),
	/** Percent table */
	PERCENT_TABLE(PAIRED_DATA),
	/** Percolation rate */
	PERCOLATION_RATE(GRID),
	/** Porosity */
	POROSITY(GRID),
	/** Precipitation */
	PRECIPITATION(GRID),
	/** Precipitation frequency */
	PRECIPITATION_FREQUENCY(GRID),
	/** Precipitation normal */
	PRECIPITATION_NORMAL(GRID),
	/** Precipitation storm duration */
	PRECIPITATION_STORM_DURATION(GRID),
	/** Precipitation storm time to peak */
	PRECIPITATION_STORM_TIME_TO_PEAK(GRID),
	/** Probability distribution */
	PROBABILITY_DISTRIBUTION(PAIRED_DATA),
	/** Radiation */
	RADIATION(GRID),
	/** Roughness */
	ROUGHNESS(GRID),
	/** Saturation */
	SATURATION(GRID),
	/** Scs curve number */
	SCS_CURVE_NUMBER(GRID),
	/** Slope */
	SLOPE(GRID),
	/** Snow depth */
	SNOW_DEPTH(GRID),
	/** Snow water equivalent */
	SNOW_WATER_EQUIVALENT(GRID),
	/** Stage flow table */
	STAGE_FLOW_TABLE(PAIRED_DATA),
	/** Storage capacity */
	STORAGE_CAPACITY(GRID),
	/** Storage coefficient */
	STORAGE_COEFFICIENT(GRID),
	/** Storage outflow table */
	STORAGE_OUTFLOW_TABLE(PAIRED_DATA),
	/** Storage pattern */
	STORAGE_PATTERN(PAIRED_DATA),
	/** Temperature */
	TEMPERATURE(GRID),
	/** Uhg table */
	UHG_TABLE(PAIRED_DATA),
	/** Unknown */
	UNKNOWN(GRID),
	/** Water content */
	WATER_CONTENT(GRID),
	/** Water potential */
	WATER_POTENTIAL(GRID),
	/** Wind speed */
	WIND_SPEED(GRID);

	private final int kind;
	private final String internalName;

	DataType(int kind) {
		this.kind = kind;
		this.internalName = nameOf(name());
	}

	/**
	 * Builds the stored name from the constant name, "STAGE_FLOW_TABLE" giving "Stage Flow Table".
	 */
	private static String nameOf(String constant) {
		StringBuilder text = new StringBuilder();
		for (String word : constant.split("_")) {
			if (!text.isEmpty()) {
				text.append(' ');
			}
			text.append(word.charAt(0)).append(word.substring(1).toLowerCase(Locale.ROOT));
		}
		return text.toString();
	}

	/**
	 * @return {@link GageMetadata#PAIRED_DATA} for tables, curves and patterns,
	 *         {@link GageMetadata#GRID} for grids
	 */
	@Override
	public int getKind() {
		return kind;
	}

	/** @return true for a paired data type */
	public boolean isPairedData() {
		return kind == PAIRED_DATA;
	}

	/**
	 * A grid type whose values change over time is stored as one record per time step; other
	 * grids are a single record.
	 *
	 * @return true for a grid type stored as many records
	 */
	public boolean isMultiPart() {
		return switch (this) {
			case AIR_PRESSURE, ALBEDO, CROP_COEFFICIENT, ENERGY, HUMIDITY, PRECIPITATION, RADIATION, TEMPERATURE,
					WIND_SPEED -> true;
			default -> false;
		};
	}

	/** @return the name shown for this type */
	public String getDisplayName() {
		return internalName;
	}

	/**
	 * Depth data are often written with decorated unit strings ("MM.", "IN "), so their units are
	 * matched on letters alone.
	 *
	 * @return true when only the letters of a unit string are compared
	 */
	public boolean usesLetterOnlyUnits() {
		return switch (this) {
			case PRECIPITATION, PRECIPITATION_FREQUENCY, PRECIPITATION_NORMAL, SNOW_WATER_EQUIVALENT, SNOW_DEPTH -> true;
			default -> false;
		};
	}

	/**
	 * Reads a stored type name, which is the name that {@link #toString()} writes; the constant name
	 * is accepted too. Case is ignored.
	 *
	 * @param name a stored type name
	 * @return the type, or {@link #UNKNOWN} for null or an unknown name
	 */
	public static DataType fromName(String name) {
		if (name != null) {
			String trimmed = name.trim();
			for (DataType type : values()) {
				if (type.internalName.equalsIgnoreCase(trimmed) || type.name().equalsIgnoreCase(trimmed)) {
					return type;
				}
			}
		}
		return UNKNOWN;
	}

	/**
	 * The grid type that an element kind of the same name creates.
	 *
	 * @param elementType an element kind
	 * @return the grid type, or {@link #UNKNOWN} when the kind creates no grid
	 */
	public static DataType fromElementType(NodeType elementType) {
		if (elementType != null) {
			for (DataType type : values()) {
				if (type.kind == GRID && type.name().equals(elementType.name())) {
					return type;
				}
			}
		}
		return UNKNOWN;
	}

	/** @return the stored name of this type, as {@link #fromName(String)} reads it */
	@Override
	public String toString() {
		return internalName;
	}
}
