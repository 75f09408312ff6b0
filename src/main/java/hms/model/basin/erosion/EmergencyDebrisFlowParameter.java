package hms.model.basin.erosion;

import hms.Messages;
import hms.model.CategoryType;
import hms.model.ModelOption;
import hms.util.StringUtil;

/**
 * The parameters of the USGS emergency assessment debris-flow method. The order index sets their
 * order among each other; UNDEFINED is -1.
 */
public enum EmergencyDebrisFlowParameter implements ModelOption {
    CONCENTRATION_EXPONENT("Sediment Concentration Exponent", "EUSGS_EA_ConcentrationExponent", 8),
    FLOW_RATE_THRESHOLD("Erosion Flow Rate Threshold", "EUSGS_EA_FlowThreshold", 6),
    RELIEF("Relief", "EUSGS_EA_Relief", 2),
    TOTAL_BURN_AREA("Total Burn Area", "EUSGS_EA_TotalBurn", 4),
    GRADATION_CURVE("Gradation Curve Name", "EUSGS_EA_GradationCurve", 10),
    UNDEFINED("Undefined", "EUSGS_EA_Undefined", -1);

    private final String internalName;
    private final String displayStringKey;
    private final String noBlanksName;
    private final int orderIndex;

    /**
     * @param internalName internal name of the parameter
     * @param displayStringKey message-catalog key of its long name
     * @param orderIndex position among the other parameters
     */
    EmergencyDebrisFlowParameter(String internalName, String displayStringKey, int orderIndex) {
        this.internalName = internalName;
        this.displayStringKey = displayStringKey;
        this.orderIndex = orderIndex;
        this.noBlanksName = StringUtil.removeBlanks(internalName);
    }

    @Override
    public String getInternalName() {
        return internalName;
    }

    @Override
    public int getIndex() {
        return orderIndex;
    }

    @Override
    public String getDisplayName(boolean withCategory) {
        String prefix = withCategory ? getCategory().getName() + " - " : "";
        return prefix.concat(Messages.getString(displayStringKey));
    }

    @Override
    public CategoryType getCategory() {
        return ErosionMethod.USGS_EMERGENCY_ASSESSMENT;
    }

    /**
     * Reads a parameter from its name without blanks, as parameter lines store it, ignoring
     * case; an unknown name gives UNDEFINED.
     *
     * @param key the stored key
     * @return the parameter
     */
    public static EmergencyDebrisFlowParameter fromString(String key) {
        for (EmergencyDebrisFlowParameter type : values()) {
            if (type.noBlanksName.equalsIgnoreCase(key)) {
                return type;
            }
        }
        return UNDEFINED;
    }
}
