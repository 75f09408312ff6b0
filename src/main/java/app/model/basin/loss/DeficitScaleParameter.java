/*
 * Lists the four scale options of the gridded deficit and constant loss method, plus an UNDEFINED
 * fallback. Each option has an internal name, a message key for its display text and an order
 * index. fromString turns text back into a constant by trying every form of its name.
 */
package app.model.basin.loss;

import hms.Messages;
import hms.model.CategoryType;
import hms.model.ModelOption;
import hms.util.StringUtil;

/**
 * Deficit and Constant Parameters
 * Scale for initial gridded computed deficit parameter
 * Scale for maximum gridded computed deficit parameter
 * Scale for gridded computed percolation rate parameter
 * Scale for gridded computed impervious area parameter
 */

public enum DeficitScaleParameter implements ModelOption {

	/**
	 * The real scales use order indexes 0 to 3, and UNDEFINED uses -1, outside that range.
	 */
	INITIAL_DEFICIT_SCALE("Initial Deficit Scale", "GridDCInitialDeficitScaleKey", 0),
	MAXIMUM_DEFICIT_SCALE("Maximum Deficit Scale", "GridDCMaximumDeficitScaleKey", 1),
	PERCOLATION_RATE_SCALE("Percolation Rate Scale", "GridDCPercRateScaleKey", 2),
	IMPERVIOUS_AREA_SCALE("Impervious Area Scale", "GridDCImperviousScaleKey", 3),
	UNDEFINED("Undefined", "UndefinedParameterKey", -1);
	
	private final String _internalName;
	private final String _noBlanksName;
	private final String _displayStringKey;
	private final int _orderIndex;

	private DeficitScaleParameter(String internalName, String displayStringKey, int orderIndex) {
		_internalName = internalName;
		_displayStringKey = displayStringKey;
		_orderIndex = orderIndex;
		// The blank-free form is worked out once here so fromString can match names typed without
		// spaces.
		_noBlanksName = StringUtil.removeBlanks(internalName);
	}
	
	@Override
	public String getInternalName() {
		return _internalName;
	}
	
	@Override
	public int getIndex() {
		return _orderIndex;
	}

	@Override
	public String getDisplayName(boolean wrapper) {
		// With wrapper set, the text is prefixed with the method name from the LGD_Name key and a
		// dash.
		String owner = wrapper ? Messages.getString("LGD_Name") + " - " : "";
		return owner.concat(Messages.getString(_displayStringKey));
	}

	@Override
	public CategoryType getCategory() {
		return LossMethod.GRIDDED_DEFICIT_CONSTANT;
	}
	
	public static DeficitScaleParameter fromString(String value) {
		for (DeficitScaleParameter element : values()) {
			// Matching ignores case and tries the internal name, the blank-free name, and the
			// display name with and without the prefix. values() follows declaration order, so
			// UNDEFINED is tested last. UNDEFINED is also returned when nothing matches, including
			// for null input.
			if (element._internalName.equalsIgnoreCase(value)
				|| element._noBlanksName.equalsIgnoreCase(value)
				|| element.getDisplayName(true).equalsIgnoreCase(value)
				|| element.getDisplayName(false).equalsIgnoreCase(value)) {
				return element;
			}
		}
		return UNDEFINED;
	}
}
