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
 * Enum defining the state variable elements for the SnowState TI Model.
 */
public enum SnowStateVariable implements ModelOption, Displayable {
	/**
	 * The initial cold content.
	 */
	INITIAL_COLD_CONTENT("Initial Cold Content", "TIInitialColdContent", 0),

	/**
	 * The cold content of the Average Temperature Index (ATI).
	 */
	COLD_CONTENT_ATI("Cold Content ATI", "TIColdContentATI", 1),

	/**
	 * The liquid water content.
	 */
	LIQUID_WATER_CONTENT("Liquid Water Content", "TILiquidWaterContent", 2),

	/**
	 * The Average Temperature Index (ATI) of the melt rate.
	 */
	MELT_RATE_ATI("Melt Rate ATI", "TIMeltRateATI", 3),

	/**
	 * The snow water equivalent (SWE).
	 */
	SWE("Snow Water Equivalent", "TISnowWaterEquivalent", 4),

	/**
	 * An undefined state variable.
	 */
	UNDEFINED("Undefined", "UndefinedParameterKey", -1);

	/**
	 * The string representing the state variable.
	 */
	private String _internalName;

	/**
	 * A name value for the state variable.
	 */
	private String _noBlanksName;

	/**
	 * The Message class mapping value.
	 */
	private String _displayStringKey;

	/**
	 * The order index of the element.
	 */
	private int _orderIndex;

	/**
	 * Constructor.
	 * @param name The name of the element.
	 * @param displayKey The display name key.
	 * @param index The order index of the element.
	 */
	private SnowStateVariable(String name, String displayKey, int index) {
		// _noBlanksName is derived from _internalName, so it must be set after it.
		// fromNoBlanksName matches against this derived value.
		_internalName = name;
		_displayStringKey = displayKey;
		_orderIndex = index;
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
		// With abbreviate true the result is the TI_Name message, then " - ", then this element's
		// message. With false it is the element's message alone.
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
	 * Method use to return the state variable value based on
	 * the no blanks name.
	 * @param noBlanks The no blanks name of the value.
	 * @return The state variable value.
	 */
	public static SnowStateVariable fromNoBlanksName(String noBlanks) {
		// Matching ignores case and returns the first hit in declaration order. A null or unknown
		// name yields UNDEFINED, and so does the name "Undefined" itself.
		for (SnowStateVariable element : values()) {
			if (element.getNoBlanksName().equalsIgnoreCase(noBlanks)) {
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
		if (adjPV.getUnitSystem() != 1 && adjPV.getParameter().equals(MELT_RATE_ATI)) {
			double oValue = adjPV.getValue().value();
			// A unit system other than 1 or 2 passes the outer test but is left unscaled.
			if (adjPV.getUnitSystem() == 2) {  // metric to english
				// 1.8 is the reciprocal of the factor in convertToMetric, so a round trip restores
				// the value: 10 becomes 18 here, and 18 becomes 10 there.
				oValue = oValue * 1.8d;
				value.set(oValue, NumberUtils.adjustPrecision(adjPV.getValue(), oValue));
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
		if (adjPV.getUnitSystem() != 2 && adjPV.getParameter().equals(MELT_RATE_ATI)) {
			double oValue = adjPV.getValue().value();
			if (adjPV.getUnitSystem() == 1) {  // english to metric
				// 0.5555555555555556 is 1/1.8, so for example 18 becomes 10.
				oValue = oValue * 0.5555555555555556d;
				value.set(oValue, NumberUtils.adjustPrecision(adjPV.getValue(), oValue));
			}
		}
		return value;
	}



	/**
	 * Method to return whether the element is a derived state value.
	 * @return true for every element except UNDEFINED.  False otherwise.
	 */
	@Override
	public boolean isDerived() {
		// UNDEFINED is the only element reported as not derived. A new constant counts as derived
		// only once it is added to this list.
		return this == COLD_CONTENT_ATI || this == INITIAL_COLD_CONTENT ||
				this == LIQUID_WATER_CONTENT || this == MELT_RATE_ATI || this == SWE;
	}
}
