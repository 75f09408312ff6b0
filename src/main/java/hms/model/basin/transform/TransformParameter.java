/*
 * Maps the names under which unit hydrograph parameters are stored to enum constants that carry a
 * display text key, an order index and the transform method each belongs to. A caller reads a
 * record key through fromName, which returns UNDEFINED for a null or unknown key. getDisplayName
 * resolves the key through Messages and, when abbreviated, puts the owning method's display name
 * in front.
 */
package hms.model.basin.transform;

import hms.Messages;
import hms.model.CategoryType;
import hms.model.ModelOption;
import hms.util.StringUtil;

/**
 * Parameters of the unit hydrograph transform methods. The internal name, blanks removed, is the
 * record key of basin files.
 */
public enum TransformParameter implements ModelOption {

    /**
     * The third argument is the order index that getIndex reports; the fourth is the method that
     * getCategory returns and that abbreviated display names start with.
     */
    TIME_OF_CONCENTRATION("Time of Concentration", "TCLTimeOfConcentrationKey", 0, TransformMethod.CLARK),
    STORAGE_COEFFICIENT("Storage Coefficient", "TCLStorageCoefficientKey", 1, TransformMethod.CLARK),
    LAG("Lag", "TSCLagKey", 2, TransformMethod.SCS_TRANSFORM),
    LAG_TIME("Lag Time", "TSGLagTimeKey", 3, TransformMethod.S_GRAPH_TRANSFORM),
    WATERSHED_LENGTH("Watershed Length", "TCLWatershedLengthKey", 4, TransformMethod.CLARK),
    WATERSHED_SLOPE("Watershed Slope", "TCLWatershedSlopeKey", 5, TransformMethod.CLARK),
    RESISTANCE_COEFFICIENT("Resistance Coefficient", "TCLResistanceCoefficientKey", 6, TransformMethod.CLARK),
    FLOW_PATH_LENGTH("Flow Path Length", "TSGFlowPathLengthKey", 7, TransformMethod.S_GRAPH_TRANSFORM),
    FLOW_PATH_SLOPE("Flow Path Slope", "TSGFlowPathSlopeKey", 8, TransformMethod.S_GRAPH_TRANSFORM),
    CENTROID_LENGTH("Centroid Length", "TSGCentroidLengthKey", 9, TransformMethod.S_GRAPH_TRANSFORM),
    LAG_COEFFICIENT("Lag Coefficient", "TSGLagCoefficientKey", 10, TransformMethod.S_GRAPH_TRANSFORM),
    LAG_EXPONENT("Lag Exponent", "TSGLagExponentKey", 11, TransformMethod.S_GRAPH_TRANSFORM),
    SLOPE_EXPONENT("Slope Exponent", "TSGSlopeExponentKey", 12, TransformMethod.S_GRAPH_TRANSFORM),
    /**
     * The -1 index sets this fallback apart from the real parameters, which run 0 to 12 in
     * declaration order.
     */
    UNDEFINED("Undefined", "UndefinedParameterKey", -1, TransformMethod.UNSPECIFIED_TRANSFORM);

    private final String internalName;
    private final String displayKey;
    private final int orderIndex;
    private final TransformMethod category;

    TransformParameter(String internalName, String displayKey, int orderIndex, TransformMethod category) {
        this.internalName = internalName;
        this.displayKey = displayKey;
        this.orderIndex = orderIndex;
        this.category = category;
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
    public String getDisplayName(boolean abbreviated) {
        // For example, TIME_OF_CONCENTRATION abbreviated gives CLARK's display name, then " - ",
        // then the message for TCLTimeOfConcentrationKey; unabbreviated gives the message alone.
        String prefix = abbreviated ? category.getDisplayName() + " - " : "";
        return prefix.concat(Messages.getString(displayKey));
    }

    @Override
    public CategoryType getCategory() {
        return category;
    }

    @Override
    public String toString() {
        return internalName;
    }

    /**
     * Reads a parameter from a record key or a name, ignoring case and blanks.
     *
     * @param name the key or name
     * @return the parameter, or UNDEFINED
     */
    public static TransformParameter fromName(String name) {
        if (name == null) {
            return UNDEFINED;
        }
        // Only internal names are compared, with blanks stripped on both sides, so
        // "timeofconcentration" matches TIME_OF_CONCENTRATION; constant names and display names do
        // not match.
        String plain = StringUtil.removeBlanks(name);
        for (TransformParameter parameter : values()) {
            if (StringUtil.removeBlanks(parameter.internalName).equalsIgnoreCase(plain)) {
                return parameter;
            }
        }
        return UNDEFINED;
    }
}
