package app.model.basin.loss;

import hms.Messages;
import hms.model.CategoryType;
import hms.model.ModelOption;
import hms.util.StringUtil;

/**
 * The enumerated list of parameters for Layered Green and Ampt component.
 *
 */
public enum LayeredGreenAmptParameter implements ModelOption {
    /**
     * Layer 1 field capacity parameter.
     */
    LAYER_1_FIELD_CAPACITY("Layer 1 Field Capacity", "LGR_L1_FieldCapacity_Parameter", 15),
    /**
     * Layer 1 initial content parameter.
     */
    LAYER_1_INITIAL_CONTENT("Layer 1 Initial Content", "LGR_L1_InitialContent_Parameter", 11),

    /**
     * Layer 1 initial content scale factor parameter.
     */
    LAYER_1_INITIAL_CONTENT_SF("Layer 1 Initial Content Scale Factor", "LGR_L1_InitialContentScaleFactor_Parameter",
            12),

    /**
     * Layer 1 saturation content parameter.
     */
    LAYER_1_SATURATED_CONTENT("Layer 1 Saturated Content", "LGR_L1_SatContent_Parameter", 13),

    /**
     * Layer 1 saturated content scale factor parameter.
     */
    LAYER_1_SATURATED_CONTENT_SF("Layer 1 Saturated Content Scale Factor", "LGR_L1_SatContentScaleFactor_Parameter",
            14),

    /**
     * Layer 1 thickness parameter.
     */
    LAYER_1_THICKNESS("Layer 1 Thickness", "LGR_L1_Thickness_Parameter", 17),

    /**
     * Layer 1 wilting point parameter.
     */
    LAYER_1_WILTING_POINT("Layer 1 Wilting Point", "LGR_L1_WiltPoint_Parameter", 16),

    /**
     * Layer 2 field capacity parameter.
     */
    LAYER_2_FIELD_CAPACITY("Layer 2 Field Capacity", "LGR_L2_FieldCapacity_Parameter", 25),

    /**
     * Layer 2 initial content parameter.
     */
    LAYER_2_INITIAL_CONTENT("Layer 2 Initial Content", "LGR_L2_InitialContent_Parameter", 21),

    /**
     * Layer 2 initial content scale factor parameter.
     */
    LAYER_2_INITIAL_CONTENT_SF("Layer 2 Initial Content Scale Factor", "LGR_L2_InitialContentScaleFactor_Parameter",
            22),

    /**
     * Layer 2 saturation content parameter.
     */
    LAYER_2_SATURATED_CONTENT("Layer 2 Saturated Content", "LGR_L2_SatContent_Parameter", 23),

    /**
     * Layer 2 saturated content scale factor parameter.
     */
    LAYER_2_SATURATED_CONTENT_SF("Layer 2 Saturated Content Scale Factor", "LGR_L2_SatContentScaleFactor_Parameter",
            24),

    /**
     * Layer 2 thickness parameter.
     */
    LAYER_2_THICKNESS("Layer 2 Thickness", "LGR_L2_Thickness_Parameter", 27),

    /**
     * Layer 2 wilting point parameter.
     */
    LAYER_2_WILTING_POINT("Layer 2 Wilting Point", "LGR_L2_WiltPoint_Parameter", 26),

    /**
     * Wetting front suction parameter.
     */
    WETTING_FRONT_SUCTION("Wetting Front Suction", "LGR_Wetting_Parameter", 31),

    /**
     * Wetting front suction scale factor parameter.
     */
    WETTING_FRONT_SUCTION_SF("Wetting Front Suction Scale Factor", "LGR_WettingScaleFactor_Parameter", 32),

    /**
    * Hydraulic conductivity parameter.
    */
    HYDRAULIC_CONDUCTIVITY("Hydraulic Conductivity", "LGR_Cond_Parameter", 33),

    /**
     * Hydraulic conductivity scale factor parameter.
     */
    HYDRAULIC_CONDUCTIVITY_SF("Hydraulic Conductivity Scale Factor", "LGR_CondScaleFactor_Parameter", 34),

    /**
    * Maximum percolation rate parameter.
    */
    MAX_PERCOLATION("Maximum Percolation Rate", "LGR_MaxPercolation_Parameter", 37),

    /**
    * Maximum percolation rate scale factor parameter.
    */
    MAX_PERCOLATION_SF("Maximum Percolation Rate Scale Factor", "LGR_MaxPercolationScaleFactor_Parameter", 38),

    /**
     * Maximum seepage rate parameter.
     */
    MAX_SEEPAGE("Maximum Seepage Rate", "LGR_MaxSeepage_Parameter", 35),

    /**
     * Maximum seepage rate scale factor parameter.
     */
    MAX_SEEPAGE_SF("Maximum Seepage Rate Scale Factor", "LGR_MaxSeepageScaleFactor_Parameter", 36),

    /**
    * Minimum dry duration parameter.
    */
    MIN_DRY_DURATION("Minimum Dry Duration", "LGR_DryDuration_Parameter", 39),

    /**
    * Percent impervious parameter.
    */
    PERCENT_IMPERVIOUS("Percent Impervious Area", "LGR_Imperv_Parameter", 40),

    /**
    * Undefined parameter.
    */
    UNDEFINED("Undefined", "UndefinedParameterKey", -1);

    private String _internalName;
    private String _displayStringKey;
    private String _noBlanksName;
    private int _orderIndex;

    /**
     * Order indices are listed apart from declaration order. Use getIndex rather than ordinal()
     * wherever the order index is meant.
     */
    private LayeredGreenAmptParameter(String internalName, String displayStringKey, int orderIndex) {
        _internalName = internalName;
        _displayStringKey = displayStringKey;
        _orderIndex = orderIndex;
        // The blank-free name is computed once here. It is the form fromNoBlanksName compares
        // against.
        this._noBlanksName = StringUtil.removeBlanks(internalName);
    }

    @Override
    public String getInternalName() {
        return _internalName;
    }

    /**
     * Gets the internal name of the parameter with the blanks removed.
     * @return the internal name with the blanks removed
     */
    public String getNoBlanksName() {
        return _noBlanksName;
    }

    @Override
    public int getIndex() {
        return _orderIndex;
    }

    @Override
    public String getDisplayName(boolean includeCategoryName) {
        // The category prefix and its " - " separator are added only on request. The text comes
        // from the message bundle through the display key, not from the internal name.
        String prefix = includeCategoryName ? getCategory().getName() + " - " : "";
        return prefix.concat(Messages.getString(_displayStringKey));
    }

    @Override
    public CategoryType getCategory() {
        return LossMethod.LAYERED_GREEN_AMPT;
    }

    /**
     * Gets a parameter identifier for a given name, where the name contains no blanks.
     * @param name the parameter name.
     * @return the parameter identifier for the given name.
     */
    public static LayeredGreenAmptParameter fromNoBlanksName(String name) {
        // The scan follows declaration order, ignores case, and returns the first match.
        for (LayeredGreenAmptParameter parameterType : LayeredGreenAmptParameter.values()) {
            if (parameterType.getNoBlanksName().equalsIgnoreCase(name)) {
                return parameterType;
            }
        }
        // An unknown or null name returns UNDEFINED instead of throwing, because
        // equalsIgnoreCase(null) is false.
        return UNDEFINED; // default
    }

    @Override
    public boolean isDerived() {
        // Only the two initial content parameters report as derived. Every other constant,
        // including their scale factors, returns false.
        return this == LAYER_1_INITIAL_CONTENT || this == LAYER_2_INITIAL_CONTENT;
    }

    @Override
    public ModelOption getParent() {
        // Each scale factor maps to the parameter it scales. Every other constant, including
        // UNDEFINED, has no parent and gets null.
        ModelOption parent = null;
        switch(this) {
            case LAYER_1_INITIAL_CONTENT_SF:
                parent = LAYER_1_INITIAL_CONTENT;
                break;

            case LAYER_1_SATURATED_CONTENT_SF:
                parent = LAYER_1_SATURATED_CONTENT;
                break;

            case LAYER_2_INITIAL_CONTENT_SF:
                parent = LAYER_2_INITIAL_CONTENT;
                break;

            case LAYER_2_SATURATED_CONTENT_SF:
                parent = LAYER_2_SATURATED_CONTENT;
                break;

            case WETTING_FRONT_SUCTION_SF:
                parent = WETTING_FRONT_SUCTION;
                break;

            case HYDRAULIC_CONDUCTIVITY_SF:
                parent = HYDRAULIC_CONDUCTIVITY;
                break;

            case MAX_PERCOLATION_SF:
                parent = MAX_PERCOLATION;
                break;

            case MAX_SEEPAGE_SF:
                parent = MAX_SEEPAGE;
                break;

            default:
                break;
        }

        return parent;
    }
}
