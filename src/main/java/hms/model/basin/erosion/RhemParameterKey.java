package hms.model.basin.erosion;

import hms.Messages;
import hms.model.CategoryType;
import hms.model.ModelOption;
import hms.util.StringUtil;

/**
 * The parameters of the rangeland hydrology and erosion model (RHEM). The order index sets their
 * order among each other.
 */
public enum RhemParameterKey implements ModelOption {
    KSS("Splash Sheet Erosion Factor", "ERHEM_KSS", 0),
    KC("Concentrated Flow Erosion Factor", "ERHEM_KC", 1),
    TAU_C("Critical Shear Stress", "ERHEM_TauC", 2),
    NUMBER_STEPS("Number of Steps", "ERHEM_NumberSteps", 3),
    FLOW_LENGTH("Flow Length", "ERHEM_FlowLength", 4),
    SLOPE("Slope", "ERHEM_Slope", 5);

    private final String internalName;
    private final String displayStringKey;
    private final String noBlanksName;
    private final int orderIndex;

    /**
     * @param internalName internal name of the parameter
     * @param displayStringKey message-catalog key of its long name
     * @param orderIndex position among the other parameters
     */
    RhemParameterKey(String internalName, String displayStringKey, int orderIndex) {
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
        return ErosionMethod.RHEM;
    }
}
