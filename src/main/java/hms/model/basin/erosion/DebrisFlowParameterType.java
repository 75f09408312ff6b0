package hms.model.basin.erosion;

import hms.Messages;
import hms.model.CategoryType;
import hms.model.ModelOption;
import hms.util.StringUtil;

/**
 * The parameters of the Los Angeles debris-flow method. The order index sets their order among
 * each other; UNDEFINED is -1.
 */
public enum DebrisFlowParameterType implements ModelOption {
    CONCENTRATION_EXPONENT("Sediment Concentration Exponent", "ELADF_ConcentrationExponent", 6),
    FLOW_RATE_THRESHOLD("Erosion Flow Rate Threshold", "ELADF_FlowThreshold", 5),
    TRANSPOSITION_FACTOR("Transposition Factor", "ELADF_TranspositionFactor", 0),
    RELIEF_RATIO("Relief Ratio", "ELADF_ReliefRatio", 1),
    FIRE_FACTOR("Fire Factor", "ELADF_FireFactor", 2),
    PERCENT_BURN("Percent Burn", "ELADF_PercentBurn", 4),
    GRADATION_CURVE("Gradation Curve Name", "ELADF_GradationCurve", 7),
    /** Names that match no parameter. */
    UNDEFINED("Undefined", "ELADF_Undefined", -1);

    private final String internalName;
    private final String displayStringKey;
    private final String noBlanksName;
    private final int orderIndex;

    /**
     * @param internalName internal name of the parameter
     * @param displayStringKey message-catalog key of its long name
     * @param orderIndex position among the other parameters
     */
    DebrisFlowParameterType(String internalName, String displayStringKey, int orderIndex) {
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
        return ErosionMethod.LA_DEBRIS_FLOW;
    }

    /**
     * Reads a parameter from its name without blanks, as parameter lines store it, ignoring
     * case; an unknown name gives UNDEFINED.
     *
     * @param name the stored key
     * @return the parameter
     */
    public static DebrisFlowParameterType fromString(String name) {
        for (DebrisFlowParameterType type : values()) {
            if (type.noBlanksName.equalsIgnoreCase(name)) {
                return type;
            }
        }
        return UNDEFINED;
    }
}
