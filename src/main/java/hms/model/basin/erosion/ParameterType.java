package hms.model.basin.erosion;

import hms.Messages;
import hms.model.CategoryType;
import hms.model.ModelOption;
import hms.util.StringUtil;

/**
 * The parameters of the multi-sequence debris-flow prediction method (MSDPM). The order index sets
 * their order among each other; UNDEFINED is -1.
 */
public enum ParameterType implements ModelOption {
    CONCENTRATION_EXPONENT("Sediment Concentration Exponent", "EMSDPM_ConcentrationExponent", 8),
    FLOW_RATE_THRESHOLD("Erosion Flow Rate Threshold", "EMSDPM_FlowThreshold", 7),
    TRANSPOSITION_FACTOR("Transposition Factor", "EMSDPM_TranspositionFactor", 0),
    RELIEF_RATIO("Relief Ratio", "EMSDPM_ReliefRatio", 1),
    FIRE_FACTOR("Fire Factor", "EMSDPM_FireFactor", 2),
    PERCENT_BURN("Percent Burn", "EMSDPM_PercentBurn", 3),
    MINIMUM_RAINFALL("Minimum Rainfall", "EMSDPM_MinimumRainfall", 4),
    RAINFALL_INTENSITY("Rainfall Intensity", "EMSDPM_RainfallIntensity", 5),
    GRADATION_CURVE("Gradation Curve Name", "EMSDPM_GradationCurve", 9),
    UNDEFINED("Undefined", "EMSDPM_Undefined", -1);

    private final String internalName;
    private final String displayStringKey;
    private final String noBlanksName;
    private final int orderIndex;

    /**
     * @param internalName internal name of the parameter
     * @param displayStringKey message-catalog key of its long name
     * @param orderIndex position among the other parameters
     */
    ParameterType(String internalName, String displayStringKey, int orderIndex) {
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
        return ErosionMethod.MSDPM;
    }

    /**
     * Reads a parameter from its name without blanks, as parameter lines store it, ignoring
     * case; an unknown name gives UNDEFINED.
     *
     * @param key the stored key
     * @return the parameter
     */
    public static ParameterType fromKey(String key) {
        for (ParameterType type : values()) {
            if (type.noBlanksName.equalsIgnoreCase(key)) {
                return type;
            }
        }
        return UNDEFINED;
    }
}
