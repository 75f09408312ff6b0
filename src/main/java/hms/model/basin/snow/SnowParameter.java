package hms.model.basin.snow;

import hec.heclib.util.HecDouble;

import hms.ParameterValue;
import hms.Displayable;
import hms.Messages;
import hms.model.CategoryType;
import hms.model.ModelOption;
import hms.util.NumberUtils;
import hms.util.StringUtil;

/**
 * Enum defining the parameters for the SnowBasin TI Model.
 */
public enum SnowParameter implements ModelOption, Displayable {
	/**
	 * The melt base temperature.
	 */
	BASE_TEMPERATURE("Base Temperature", "TIBaseTemperature", 0),

	/**
	 * The scale factor for the melt base temperature.
	 */
	BASE_TEMPERATURE_SF("Base Temperature Scale Factor", "TIBaseTemperatureSf", 1),

	/**
	 * The cold content ATI decay factor.
	 */
	CC_ATI_DECAY_FACTOR("Cold Content ATI Decay Factor", "TICcAtiDecayFactor", 2),

	/**
	 * The cold content ATI snow rate limit.
	 */
	CC_ATI_SNOW_LIMIT("Cold Content ATI Snow Rate Limit", "TICcAtiSnowLimit", 3),

	/**
	 * The dry melt rain rate limit.
	 */
	DRY_MELT_PRECIP_LIMIT("Dry Melt Rain Rate Limit", "TIDryMeltPrecipLimit", 4),

	/**
	 * The dry melt rate.
	 */
	DRY_MELT_RATE("Dry Melt Rate", "TIDryMeltRate", 5),

	/**
	 * The dry melt rate method.
	 */
	DRY_MELT_RATE_METHOD("Dry Melt Rate Method", "TIDryMeltRateMethod", 6),

	/**
	 * The dry melt rate pattern name.
	 */
	DRY_MELT_RATE_PATTERN("Dry Melt Rate Pattern Name", "TIDryMeltRatePatternName", 7),

	/**
	 * The elevation evaporation rating table.
	 */
	ELEVATION_EVAPORATION_TABLE("Elevation-Pecent Evaporation Table Name", "TIElevationEvaporationTable", 8),

	/**
	 * The evaporation pattern.
	 */
	EVAPORATION_PATTERN("Percent Evaporation Pattern Name", "TIEvaporationPattern", 9),

	/**
	 * The ground melt method.
	 */
	GROUND_MELT_METHOD("Ground Melt Method", "TIGroundMeltMethod", 10),

	/**
	 * The ground melt rate pattern name.
	 */
	GROUND_MELT_PATTERN("Ground Melt Pattern Name", "TIGroundMeltPattern", 11),

	/**
	 * The ground melt rate.
	 */
	GROUND_MELT_RATE("Ground Melt Rate", "TIGroundMeltRate", 12),

	/**
	 * The interception capacity.
	 */
	INTERCEPTION_CAPACITY("Interception Capacity", "TIInterceptionCapacity", 13),

	/**
	 * The pattern name for the interception capacity.
	 */
	INTERCEPTION_CAPACITY_PATTERN("Interception Capacity Pattern Name", "TIInterceptionCapacityPattern", 14),

	/**
	 * The temperature lapse rate.
	 */
	LAPSE_RATE("Lapse Rate", "TILapseRate", 15),

	/**
	 * The liquid water capacity.
	 */
	LIQUID_WATER_CAPACITY("Liquid Water Holding Capacity", "TILiquidWaterCapacity", 16),

	/**
	 * The melt rate - average temperature index cold rate rating table.
	 */
	MR_ATI_COLD_RATE_TABLE("Melt Rate ATI-Cold Rate Table Name", "TIMrAtiColdRateTable", 17),

	/**
	 * The melt rate ati decay factor.
	 */
	MR_ATI_DECAY_FACTOR("Melt Rate ATI Decay Factor", "TIMrAtiDecayFactor", 18),

	/**
	 * The melt rate - average temperature index melt rate rating table.
	 */
	MR_ATI_MELT_RATE_TABLE("Melt Rate ATI-Melt Rate Table Name", "TIMrAtiMeltRateTable", 19),

	/**
	 * The percent melt rate pattern name.
	 */
	@Deprecated
	PERCENT_MELT_RATE_PATTERN("Percent Melt Rate Pattern Name", "TIPercentMeltRatePattern", -1),

	/**
	 * The precipitation - percent evaporation rate rating table.
	 */
	PRECIP_EVAPORATION_TABLE("Precip-Percent Evaporation Table Name", "TIPrecipEvaporationTable", 20),

	/**
	 * The precipitation temperature.
	 */
	PX_TEMPERATURE("Snow vs Rain Temperature", "TIPxTemperature", 21),

	/**
	 * The precipitation temperature scale factor.
	 */
	PX_TEMPERATURE_SF("Snow vs Rain Temperature Scale Factor", "TIPxTemperatureSf", 22),

	/**
	 * The wet melt rate.
	 */
	WET_MELT_RATE("Rain Melt Rate", "TIRainMeltRate", 23),

	/**
	 * The temperature evaporation rating table.
	 */
	TEMPERATURE_EVAPORATION_TABLE("Temperature-Potential Evaporation Table Name", "TITemperatureEvaporationTable", 24),

	/**
	 * The tree line elevation.
	 */
	TREE_LINE_ELEV("Tree Line Elevation", "TITreeLineElev", 25),

	/**
	 * An undefined snow parameter.
	 */
	UNDEFINED("Undefined", "UndefinedParameterKey", -1),

	/**
	 * The wet melt method.
	 */
	WET_MELT_METHOD("Wet Melt Method", "TIWetMeltMethod", 26),

	/**
	 * The wet melt pattern name.
	 */
	WET_MELT_PATTERN("Wet Melt Pattern Name", "TIWetMeltPattern", 27),

	/**
	 * The temperature above which precipitation falls as rain (energy budget).
	 */
	RAIN_THRESHOLD_TEMP("Rain Threshold Temperature", "EBRainThresholdTemperature", 28),

	/**
	 * The temperature below which precipitation falls as snow (energy budget).
	 */
	SNOW_THRESHOLD_TEMP("Snow Threshold Temperature", "EBSnowThresholdTemperature", 29),

	/**
	 * The albedo of fresh snow (energy budget).
	 */
	NEW_SNOW_ALBEDO("New Snow Albedo", "EBNewSnowAlbedo", 30),

	/**
	 * The lowest albedo the snow decays to (energy budget).
	 */
	MIN_SNOW_ALBEDO("Min Snow Albedo", "EBMinSnowAlbedo", 31),

	/**
	 * The snowfall depth that restores the new snow albedo (energy budget).
	 */
	ALBEDO_REFRESH_DEPTH("Albedo Refresh Depth", "EBAlbedoRefreshDepth", 32),

	/**
	 * The constant albedo decay coefficient (energy budget).
	 */
	ALBEDO_DECAY_COEF("Albedo Decay Coeff Constant", "EBAlbedoDecayCoeffConstant", 33),

	/**
	 * The thermal conductivity of the snow (energy budget).
	 */
	SNOW_THERMAL_CONDUCTIVITY("Snow Thermal Conductivity", "EBSnowThermalConductivity", 34),

	/**
	 * The fraction of liquid water the snow holds by capillarity (energy budget).
	 */
	CAPILLARY_RETENTION("Capillary Retention Fraction", "EBCapillaryRetentionFraction", 35),

	/**
	 * The hydraulic conductivity of the snow (energy budget).
	 */
	SNOW_HYDRAULIC_CONDUCTIVITY("Snow Hydraulic Conductivity", "EBSnowHydraulicConductivity", 36),

	/**
	 * The effective depth of the ground under the snow (energy budget).
	 */
	EFFECTIVE_GROUND_DEPTH("Soil Depth", "EBSoilDepth", 37);

	/**
	 * The string representing the parameter.
	 */
	private final String _internalName;

	/**
	 * A name value for the parameter.
	 */
	private final String _noBlanksName;

	/**
	 * The Message class mapping value.
	 */
	private final String _displayStringKey;

	/**
	 * The order index of the element.
	 */
	private final int _orderIndex;

	/**
	 * Constructor.
	 * @param name The name of the element.
	 * @param displayKey The display name key.
	 * @param index The order index of the element.
	 */
	private SnowParameter(String name, String displayKey, int index) {
		_internalName = name;
		_displayStringKey = displayKey;
		_orderIndex = index;
		// _noBlanksName is computed once from _internalName and must follow it. Both lookup
		// methods and saved names depend on it.
		_noBlanksName = StringUtil.removeBlanks(_internalName);
	}
	/**
	 * Method implementing the ModelOption interface method to return the
	 * name of the element.
	 * @return The name of the element.
	 */
	@Override
	public String getInternalName() {
		return _internalName;
	}

	/**
	 * Method to return the no blanks name of the element.
	 * @return The no blanks name of the element.
	 */
	public String getNoBlanksName() {
		return _noBlanksName;
	}

	/**
	 * Method implementing the ModelOption interface method to return the
	 * index of the element.
	 * @return The index of the element.
	 */
	@Override
	public int getIndex() {
		// Indices run 0 to 37 but do not follow declaration order, because UNDEFINED sits between
		// 25 and 26. Use this value, not ordinal(). PERCENT_MELT_RATE_PATTERN and UNDEFINED share
		// -1, so -1 does not tell them apart.
		return _orderIndex;
	}

	/**
	 * Method to return the display name of the element.  If the flag is
	 * true the display name is preceded by the method name.
	 * @param abbreviate Flag whether to prefix the method name.
	 * @return The display name.
	 */
	@Override
	public String getDisplayName(boolean abbreviate) {
		String prefix = abbreviate ? Messages.getString("TI_Name") + " - " : "";
		return prefix.concat(Messages.getString(_displayStringKey));
	}

	/**
	 * Method to return the category of the element.
	 * @return For this case always SnowMethod.TEMPERATURE_INDEX.
	 * @see Displayable
	 */
	@Override
	public CategoryType getCategory() {
		return SnowMethod.TEMPERATURE_INDEX;
	}

	/**
	 * Returns the parameter of a name without blanks, as {@link #fromNoBlanksName(String)}.
	 * @param noBlanks The no blanks name of the value.
	 * @return The parameter value.
	 */
	public static SnowParameter fromString(String noBlanks) {
		return fromNoBlanksName(noBlanks);
	}

	/**
	 * Method use to return the parameter value based on
	 * the no blanks name.
	 * @param noBlanks The no blanks name of the value.
	 * @return The parameter value.
	 */
	public static SnowParameter fromNoBlanksName(String noBlanks) {
		// Matching ignores case and takes the first hit in declaration order. The deprecated
		// PERCENT_MELT_RATE_PATTERN is still found. A null or unknown name yields UNDEFINED.
		for (SnowParameter element : values()) {
			if (element.getNoBlanksName().equalsIgnoreCase(noBlanks)) {
				return element;
			}
		}
		return UNDEFINED;
	}

	/**
	 * Method use to return the parameter value based on
	 * the display name.
	 * @param displayName The display name.
	 * @return The parameter value.
	 */
	public static SnowParameter fromDisplayName(String displayName) {
		// displayName must not be null, since equals is called on it. Matching uses the
		// unabbreviated display name, so a name carrying the TI_Name prefix yields UNDEFINED. The
		// result follows whatever text Messages currently returns for each key.
		for (SnowParameter element : values()) {
			if (displayName.equals(element.getDisplayName(false))) {
				return element;
			}
		}
		return UNDEFINED;
	}

	/**
	 * Method to adjust an ParameterValue by converting it from metric to english.
	 * @param adjPV The ParameterValue.
	 * @return The converted HecDouble.
	 */
	@Override
	public HecDouble convertToEnglish(ParameterValue adjPV) {
		HecDouble value = new HecDouble(adjPV.getValue());
		// unit system 1 is english, 2 is metric
		if (adjPV.getUnitSystem() != 1) {
			// Only the wet and dry melt rates are scaled. All other parameters, including the
			// temperatures and lapse rate, are returned unconverted.
			ModelOption parameter = adjPV.getParameter();
			if (parameter.equals(SnowParameter.WET_MELT_RATE) ||
					parameter.equals(SnowParameter.DRY_MELT_RATE)) {
				double oValue = adjPV.getValue().value();
				// A unit system other than 1 or 2 passes the outer test but leaves the value
				// unscaled.
				if (adjPV.getUnitSystem() == 2) {  // metric to english
					// 0.021872265966754158 is 1/45.72, the inverse of the factor in
					// convertToMetric. For example, 45.72 becomes 1 and 10 becomes about 0.2187.
					oValue = oValue * 0.021872265966754158d;
					// Precision is recomputed from the original value and the scaled result.
					value.set(oValue, NumberUtils.adjustPrecision(adjPV.getValue(), oValue));
				}
			}
		}
		return value;
	}

	/**
	 * Method to adjust an ParameterValue by converting it from english to metric.
	 * @param adjPV The ParameterValue.
	 * @return The converted HecDouble.
	 */
	@Override
	public HecDouble convertToMetric(ParameterValue adjPV) {
		HecDouble value = new HecDouble(adjPV.getValue());
		if (adjPV.getUnitSystem() != 2) {
			ModelOption parameter = adjPV.getParameter();
			if (parameter.equals(SnowParameter.WET_MELT_RATE) ||
					parameter.equals(SnowParameter.DRY_MELT_RATE)) {
				double oValue = adjPV.getValue().value();
				if (adjPV.getUnitSystem() == 1) {  // english to metric
					// For example, 1 becomes 45.72 and 0.5 becomes 22.86, which this class's
					// convertToEnglish brings back to 1 and 0.5.
					oValue = oValue * 45.72d;
					value.set(oValue, NumberUtils.adjustPrecision(adjPV.getValue(), oValue));
				}
			}
		}
		return value;
	}

	/**
	 * Method implementing the ModelOption interface to return the
	 * parent of the parameter.
	 * @return The parent parameter, or null if it has none.
	 */
	@Override
	public ModelOption getParent() {
		ModelOption parent = null;
		// Only the two scale factors have a parent, each being the temperature it scales. Every
		// other element, UNDEFINED included, returns null.
		switch (this) {
		case BASE_TEMPERATURE_SF:
			parent = SnowParameter.BASE_TEMPERATURE;
			break;
		case PX_TEMPERATURE_SF:
			parent = SnowParameter.PX_TEMPERATURE;
			break;
		default:
			parent = null;
			break;
		}
		return parent;
	}
}
