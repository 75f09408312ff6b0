package hms.model.basin.baseflow;

import hms.Messages;
import hms.util.StringUtil;
import hms.model.CategoryType;
import hms.model.ModelOption;

/**
 * Enum class to hold groundwaterParameter enumerations
 */
@Deprecated
public enum GroundwaterParameter implements ModelOption {
	/**
	 * Order indexes run 0 to 7 in declaration order and are used for sorting, not the enum
	 * ordinal. UNDEFINED is -1 and is the lookup fallback.
	 */
	GW1_INITIAL_BASEFLOW("GW-1 Initial Baseflow", "BLR_GW1InitialBaseflow", 0),
	GW1_INITIAL_FLOW_RATIO("GW-1 Initial Flow/Area Ratio", "BLR_GW1InitialFlowRatio", 1),
	GW1_NUMBER_RESERVOIRS ("GW-1 Number Reservoirs", "BLR_GW1NumberReservoirs", 2),
	GW1_ROUTE_COEFFICIENT("GW-1 Routing Coefficient", "BLR_GW1RouteCoefficient", 3),
	GW2_INITIAL_BASEFLOW("GW-2 Initial Baseflow", "BLR_GW2InitialBaseflow", 4),
	GW2_INITIAL_FLOW_RATIO("GW-2 Initial Flow/Area Ratio", "BLR_GW2InitialFlowRatio", 5),
	GW2_NUMBER_RESERVOIRS ("GW-2 Number Reservoirs", "BLR_GW2NumberReservoirs", 6),
	GW2_ROUTE_COEFFICIENT("GW-2 Routing Coefficient", "BLR_GW2RouteCoefficient", 7),
	UNDEFINED("Undefined", "Undefined", -1);

	/** Holds the internal name of this enum */
	private String _internalName;

	/** Holds the str key for displayed this groundwaterParameter */
	private String _displayStringKey;
	
	/** Holds the internal name of this groundwaterParameter with no spaces **/
	private String _noBlanksName;
	
	/** Holds the index used for sorting */
	private int _orderIndex;

	/**
	 * Enum
	 *
	 * Constructor
	 * @param internalName
	 * @param displayStringKey
	 * @param orderIndex
	 */
	private GroundwaterParameter(String internalName, String displayStringKey, int orderIndex) {
		this._internalName = internalName;
		this._displayStringKey = displayStringKey;
		this._orderIndex = orderIndex;
		// Computed once from the internal name; fromNoBlanksName matches against this value, so
		// both must come from the same internal name.
		this._noBlanksName = StringUtil.removeBlanks(internalName);
	}

	/**
	 * getInternalName
	 * @return Returns the internal name of this groundwater parameter
	 */
	@Override
	public String getInternalName() {
		return _internalName;
	}

	/**
	 * @return internal groundwater parameter name with no spaces
	 */
	public String getNoBlanksName() {
		return _noBlanksName;
	}
	
	/**
	 * getIndex
	 * @return Returns the index of this parameter
	 */
	@Override
	public int getIndex() {
		return _orderIndex;
	}
		
	/**
	 * getDisplayName
	 * @return Returns the display data name of this groundwater parameter
	 */
	@Override
	public String getDisplayName(boolean includeType) {
		String typeName = "";
		// With includeType the text is the BLR_Name message, then " - ", then this parameter's own
		// message.
		if (includeType) {
			typeName = Messages.getString("BLR_Name") + " - ";
		}
		
		return typeName.concat(Messages.getString(_displayStringKey));
	}
	
	@Override
	public CategoryType getCategory() {
		// Every constant reports SMA_GROUNDWATER as its category, whatever its GW layer.
		return BaseflowMethod.SMA_GROUNDWATER;
	}
	
	/**
	 * getGroundwaterParameter
	 * @param valueName
	 * @return Returns an enumerated groundwater parameter
	 */
	public static GroundwaterParameter fromNoBlanksName(String valueName) {
		GroundwaterParameter[] groundwaterParam = GroundwaterParameter.values();

		// Case-insensitive first match. A null or unknown name falls through to UNDEFINED rather
		// than throwing.
		for (int index = 0; index < groundwaterParam.length; index++) {
			if (groundwaterParam[index].getNoBlanksName().equalsIgnoreCase(valueName)) {
				return groundwaterParam[index];
			}
		}

		return UNDEFINED;
	}
}
