/*
 * Defines the kinds of gage time series, each with an internal name, default SI and English unit
 * strings, and a message key for its display label. Static helpers translate between these
 * constants and outside forms. fromName parses stored names, and matchesParameterName tests a DSS
 * parameter string by substring. getDssPartName yields the parameter part to write, and
 * dataTypeFor infers the DSS data type from a part name and an interval. isValidDataType and
 * isCompatibleUnit check incoming records against each type's allowed data types and units; all
 * per-constant state is final.
 */
package hms.model.data.gage;

import hec.heclib.dss.DssDataType;

import hms.NodeType;
import hms.Messages;
import hms.model.data.DataPaths;
import hms.model.data.GageMetadata;
import hms.model.met.depthArea.PrecipAccumulation;

import java.util.Collections;
import java.util.List;

import javax.measure.MetricPrefix;
import javax.measure.Unit;

import mil.army.usace.hec.vortex.util.UnitUtil;

import si.uom.NonSI;

import systems.uom.common.USCustomary;

import tech.units.indriya.AbstractUnit;
import tech.units.indriya.unit.Units;

public enum GageType implements GageMetadata {

	AIR_PRESSURE("Air Pressure", "KPA", "IN HG", "GageType_AirPressure"),
	ALTITUDE("Altitude", "KM", "MILE", "GageType_Altitude"),
	CONCENTRATION("Concentration", "MG/L", "MG/L", "GageType_Concentration"),
	CROP_COEFFICIENT("Crop Coefficient", "UNSPECIF", "UNSPECIF", "GageType_Crops"),
	ET_GAGE("Evapotranspiration", "MM", "IN", "GageType_ET"),
	FLOW_GAGE("Flow", "M3/S", "CFS", "GageType_Flow"),
	HUMIDITY("Humidity", "%", "%", "GageType_Humidity"),
	PERCENT("Percent", "%", "%", "GageType_Percent"),
	PRECIP_GAGE("Precipitation", "MM", "IN", "GageType_Precipitation"),
	RADIATION("Radiation", "WATT/M2", "LANG/MIN", "GageType_Radiation"),
	SEDIMENT_LOAD("Sediment Load", "TONNES", "TONS", "GageType_Sediment"),
	STAGE_GAGE("Stage", "M", "FT", "GageType_Stage"),
	STORAGE_GAGE("Storage", "1000 M3", "ACRE-FT", "GageType_Storage"),
	SUNSHINE_HOURS("Sunshine Hours", "HR", "HR", "GageType_Sunshine"),
	SWE_GAGE("Snow Water Equivalent", "MM", "IN", "GageType_SnowWater"),
	TEMPERATURE_GAGE("Temperature", "DEG C", "DEG F", "GageType_Temperature"),
	WINDSPEED("Windspeed", "KPH", "MPH", "GageType_Windspeed"),
	/**
	 * UNKNOWN is the fallback from fromName; isValidDataType, matchesParameterName and
	 * isCompatibleUnit always reject it, and getDssPartName gives it a single space.
	 */
	UNKNOWN("Unknown", "", "", "");

	/**
	 * Returned by toString and matched by fromName, so changing a value changes which stored names
	 * parse back to this constant.
	 */
	private final String internalName;
	private final String defaultSiUnits;
	private final String defaultEnglishUnits;
	private final String displayStringKey;

	private GageType(String internalName, String defaultSiUnits, String defaultEnglishUnits, String displayStringKey) {
		this.internalName = internalName;
		this.defaultSiUnits = defaultSiUnits;
		this.defaultEnglishUnits = defaultEnglishUnits;
		this.displayStringKey = displayStringKey;
	}

	/** Every gage type names a time-series record. */
	@Override
	public int getKind() {
		return GAGE;
	}

	/**
	 * Every constant reports precision 0.
	 */
	@Override
	public int getPrecision() {
		return 0;
	}

	/**
	 * Matches case-insensitively on the internal name, not the constant name: "flow" gives
	 * FLOW_GAGE but "FLOW_GAGE" gives UNKNOWN. A null name matches nothing and yields UNKNOWN.
	 */
	public static GageType fromName(String typeName) {
		for (GageType type : GageType.values()) {
			if (type.toString().equalsIgnoreCase(typeName)) {
				return type;
			}
		}

		// "Solar Radiation" is accepted as an alias, since no internal name equals it.
		if ("Solar Radiation".equalsIgnoreCase(typeName)) {
			return RADIATION;
		}

		return UNKNOWN;
	}

	public static NodeType toParamType(GageType type) {
		return NodeType.fromGageType(type);
	}

	/**
	 * Determine if the given data type is compatible with the given gage type
	 * 
	 * @param gageType    GageType enum value
	 * @param dataType    DssDataType instance
	 * @param accumulator PrecipAccumulation instance
	 * @return true when the given data type is compatible with the gage type
	 *         parameter
	 */
	public static boolean isValidDataType(GageType gageType, DssDataType dataType, PrecipAccumulation accumulator) {
		// The switch has no default, so a new constant without a case here fails to compile. The
		// accumulator is dereferenced only for PRECIP_GAGE, so other types may pass null.
		return switch (gageType) {
			case AIR_PRESSURE, ALTITUDE, CONCENTRATION, CROP_COEFFICIENT, HUMIDITY, PERCENT, WINDSPEED -> dataType
					.equals(DssDataType.INST_VAL);
			case ET_GAGE, SEDIMENT_LOAD, SUNSHINE_HOURS -> dataType.equals(DssDataType.PER_CUM);
			case FLOW_GAGE, STAGE_GAGE, STORAGE_GAGE, SWE_GAGE, TEMPERATURE_GAGE ->
				dataType.equals(DssDataType.INST_VAL) || dataType.equals(DssDataType.PER_AVER);
			// Precipitation is valid only in the single data type its accumulation mode reports.
			case PRECIP_GAGE -> dataType.equals(accumulator.getDataType());
			case RADIATION -> dataType.equals(DssDataType.PER_AVER);
			case UNKNOWN -> false;
		};
	}

	/**
	 * The parsed unit must equal one entry of getCompatibleUnits; UNKNOWN's list is empty, so it
	 * always returns false.
	 */
	public boolean isCompatibleUnit(String unitString) {
		Unit<?> unit = UnitUtil.parse(unitString);
		return this.getCompatibleUnits().contains(unit);
	}

	/**
	 * Trims and uppercases, then tests substrings, so matching is loose and one parameter can
	 * satisfy several types: "FLOW-RES OUT" matches FLOW_GAGE, and any name containing "ET"
	 * matches ET_GAGE.
	 */
	public static boolean matchesParameterName(GageType type, String parameter) {
		if (parameter == null || parameter.isEmpty()) {
			return false;
		}
		String normalized = parameter.trim().toUpperCase();

		return switch (type) {
			case AIR_PRESSURE -> normalized.contains("PRESSURE");
			case ALTITUDE -> normalized.contains("ALTITUDE");
			case CONCENTRATION -> normalized.contains("CONC");
			case CROP_COEFFICIENT -> normalized.contains("CROP");
			case ET_GAGE -> normalized.contains("ET");
			case FLOW_GAGE -> normalized.contains("FLOW");
			case HUMIDITY -> normalized.contains("HUMIDITY");
			case PERCENT -> normalized.contains("PERCENT");
			// A name containing only "PRECIP" does not match; it also needs "INC" or "CUM", e.g.
			// "PRECIP-INC". Alternatively it can contain "LWASS".
			case PRECIP_GAGE -> normalized.contains("LWASS")
					|| (normalized.contains("PRECIP") && (normalized.contains("INC") || normalized.contains("CUM")));
			case RADIATION -> normalized.contains("SOLAR") || normalized.contains("RADIATION");
			case SEDIMENT_LOAD -> normalized.contains("LOAD");
			// Elevation parameters are accepted as stage.
			case STAGE_GAGE -> normalized.contains("STAGE") || normalized.contains("ELEV");
			case STORAGE_GAGE -> normalized.contains("STOR");
			case SUNSHINE_HOURS -> normalized.contains("SUNSHINE");
			case SWE_GAGE -> normalized.contains("SWE");
			case TEMPERATURE_GAGE -> normalized.contains("TEMP");
			case WINDSPEED -> normalized.contains("WINDSPEED");
			case UNKNOWN -> false;
		};

	}

	/**
	 * Delegates to DataPaths. For PRECIP_GAGE, equals is called on the accumulator, so it must be
	 * non-null there. CUMULATIVE_PRECIP picks the cumulative name, and any other accumulation
	 * picks the incremental one.
	 */
	public static String getDssPartName(GageType type, PrecipAccumulation accumulator) {

		String dssPartName = switch (type) {
			case AIR_PRESSURE -> DataPaths.airPressureParameter();
			case ALTITUDE -> DataPaths.altitudeParameter();
			case CONCENTRATION -> DataPaths.concentrationParameter();
			case CROP_COEFFICIENT -> DataPaths.cropCoefficientParameter();
			case ET_GAGE -> DataPaths.evapotranspirationParameter();
			case FLOW_GAGE -> DataPaths.flowParameter();
			case HUMIDITY -> DataPaths.humidityParameter();
			case PERCENT -> DataPaths.percentParameter();
			case PRECIP_GAGE -> {
				if (accumulator.equals(PrecipAccumulation.CUMULATIVE_PRECIP)) {
					yield DataPaths.cumulativePrecipParameter();
				} else {
					yield DataPaths.incrementalPrecipParameter();
				}
			}
			case RADIATION -> DataPaths.radiationParameter();
			case SEDIMENT_LOAD -> DataPaths.sedimentLoadParameter();
			case STAGE_GAGE -> DataPaths.stageParameter();
			case STORAGE_GAGE -> DataPaths.storageParameter();
			case SUNSHINE_HOURS -> DataPaths.sunshineHoursParameter();
			case SWE_GAGE -> DataPaths.snowWaterEquivalentParameter();
			case TEMPERATURE_GAGE -> DataPaths.temperatureParameter();
			case WINDSPEED -> DataPaths.windspeedParameter();
			// Reached only by UNKNOWN, the one constant without a case.
			default -> " ";
		};

		return dssPartName;
	}

	/**
	 * Compares partName case-insensitively against the DataPaths names in order, so the first
	 * match wins; an unmatched name returns INVAL. partName must be non-null. Flow, storage and
	 * stage depend on interval: below 1440 (24 * 60) they give INST_VAL, and 1440 or more gives
	 * PER_AVER. For example, 60 gives INST_VAL and 1440 gives PER_AVER.
	 */
	public static DssDataType dataTypeFor(String partName, int interval) {

		DssDataType dataType = DssDataType.INVAL;
		
		// Incremental precipitation maps to PER_CUM, while cumulative maps to INST_CUM.
		if (partName.equalsIgnoreCase(DataPaths.incrementalPrecipParameter())) {
			dataType = DssDataType.PER_CUM;
		} else if (partName.equalsIgnoreCase(DataPaths.cumulativePrecipParameter())) {
			dataType = DssDataType.INST_CUM;
		} else if (partName.equalsIgnoreCase(DataPaths.flowParameter()) || partName.toUpperCase().contains("FLOW")) {
			if (interval < 24 * 60) {
				dataType = DssDataType.INST_VAL;
			} else {
				dataType = DssDataType.PER_AVER;
			}
		} else if (partName.equalsIgnoreCase(DataPaths.storageParameter())) {
			if (interval < 24 * 60) {
				dataType = DssDataType.INST_VAL;
			} else {
				dataType = DssDataType.PER_AVER;
			}
		} else if (partName.equalsIgnoreCase(DataPaths.temperatureParameter())) {
			dataType = DssDataType.INST_VAL;
		} else if (partName.equalsIgnoreCase(DataPaths.cropCoefficientParameter())) {
			dataType = DssDataType.INST_VAL;
		} else if (partName.equalsIgnoreCase(DataPaths.radiationParameter())) {
			dataType = DssDataType.PER_AVER;
		} else if (partName.equalsIgnoreCase(DataPaths.sunshineHoursParameter())) {
			dataType = DssDataType.PER_CUM;
		} else if (partName.equalsIgnoreCase(DataPaths.stageParameter())) {
			if (interval < 24 * 60) {
				dataType = DssDataType.INST_VAL;
			} else {
				dataType = DssDataType.PER_AVER;
			}
		} else if (partName.equalsIgnoreCase(DataPaths.snowWaterEquivalentParameter())) {
			dataType = DssDataType.INST_VAL;
		} else if (partName.equalsIgnoreCase(DataPaths.windspeedParameter())) {
			dataType = DssDataType.INST_VAL;
		} else if (partName.equalsIgnoreCase(DataPaths.concentrationParameter())) {
			dataType = DssDataType.INST_VAL;
		} else if (partName.equalsIgnoreCase(DataPaths.sedimentLoadParameter())) {
			dataType = DssDataType.PER_CUM;
		} else if (partName.equalsIgnoreCase(DataPaths.airPressureParameter())) {
			dataType = DssDataType.INST_VAL;
		} else if (partName.equalsIgnoreCase(DataPaths.humidityParameter())) {
			dataType = DssDataType.INST_VAL;
		} else if (partName.equalsIgnoreCase(DataPaths.altitudeParameter())) {
			dataType = DssDataType.INST_VAL;
		} else if (partName.equalsIgnoreCase(DataPaths.percentParameter())) {
			dataType = DssDataType.INST_VAL;
		} else if (partName.equalsIgnoreCase(DataPaths.evapotranspirationParameter())) {
			dataType = DssDataType.PER_CUM;
		} 
		
		return dataType;
	}

	/**
	 * Resolves the localized label through the message bundle using this constant's key.
	 */
	public String getDisplayName() {
		return Messages.getString(this.displayStringKey);
	}

	@Override
	public String toString() {
		return this.internalName;
	}

	/**
	 * Each list holds the unit objects that isCompatibleUnit accepts, usually an English and an SI
	 * form paired with the default unit strings.
	 */
	private List<Unit<?>> getCompatibleUnits() {
		return switch (this) {
			case AIR_PRESSURE -> List.of(MetricPrefix.KILO(Units.PASCAL), NonSI.INCH_OF_MERCURY);
			case ALTITUDE -> List.of(USCustomary.MILE, MetricPrefix.KILO(Units.METRE));
			case CONCENTRATION -> List.of(MetricPrefix.MILLI(Units.GRAM).divide(Units.LITRE));
			case CROP_COEFFICIENT -> List.of(AbstractUnit.ONE);
			case ET_GAGE, PRECIP_GAGE, SWE_GAGE -> List.of(USCustomary.INCH, MetricPrefix.MILLI(Units.METRE));
			case FLOW_GAGE -> List.of(USCustomary.CUBIC_FOOT.divide(Units.SECOND), Units.CUBIC_METRE.divide(Units.SECOND));
			case HUMIDITY, PERCENT -> List.of(Units.PERCENT);
			// The first radiation entry is a scaled joule-per-square-metre-per-minute unit, paired
			// with watts per square metre for the two default strings.
			case RADIATION -> List.of(Units.JOULE.divide(Units.SQUARE_METRE).multiply(41840.0).divide(Units.MINUTE),
					Units.WATT.divide(Units.SQUARE_METRE));
			case SEDIMENT_LOAD -> List.of(USCustomary.TON, Units.KILOGRAM.multiply(1000.0));
			case STAGE_GAGE -> List.of(USCustomary.FOOT, Units.METRE);
			// Plain cubic metres are accepted alongside thousands of cubic metres and acre-feet.
			case STORAGE_GAGE ->
				List.of(USCustomary.ACRE_FOOT, Units.CUBIC_METRE.multiply(1000.0), Units.CUBIC_METRE);
			case SUNSHINE_HOURS -> List.of(Units.HOUR);
			case TEMPERATURE_GAGE -> List.of(USCustomary.FAHRENHEIT, Units.CELSIUS);
			// Wind speed also accepts feet and metres per second, beyond the two default strings.
			case WINDSPEED -> List.of(USCustomary.MILE.divide(Units.HOUR), MetricPrefix.KILO(Units.METRE).divide(Units.HOUR),
					USCustomary.FOOT.divide(Units.SECOND), Units.METRE.divide(Units.SECOND));
			// Reached only by UNKNOWN, giving an empty list.
			default -> Collections.emptyList();
		};
	}
}
