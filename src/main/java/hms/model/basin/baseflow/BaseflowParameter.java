package hms.model.basin.baseflow;

import hms.Messages;
import hms.model.CategoryType;
import hms.model.ModelOption;
import hms.util.StringUtil;

/**
 * Parameters of the bounded recession and nonlinear Boussinesq baseflow methods. Each constant
 * belongs to one method, which is its category; the order indices follow declaration order within
 * each method. UNDEFINED carries -1 and is what fromName returns when nothing matches.
 */
public enum BaseflowParameter implements ModelOption {

    BOUNDED_INITIAL_BASEFLOW("Initial Baseflow", "BBO_InitialBaseflow", 0, BaseflowMethod.BOUNDED_RECESSION),
    BOUNDED_INITIAL_FLOW_RATIO("Initial Flow/Area Ratio", "BBO_InitialFlowRatio", 1, BaseflowMethod.BOUNDED_RECESSION),
    BOUNDED_RECESSION_FACTOR("Recession Factor", "BBO_RecessionFactor", 2, BaseflowMethod.BOUNDED_RECESSION),
    BOUSSINESQ_INITIAL_BASEFLOW("Initial Baseflow", "BLB_InitialBaseflow", 0, BaseflowMethod.NL_BOUSSINESQ),
    BOUSSINESQ_INITIAL_FLOW_RATIO("Initial Flow/Area Ratio", "BLB_InitialFlowRatio", 1, BaseflowMethod.NL_BOUSSINESQ),
    BOUSSINESQ_THRESHOLD_FLOW("Threshold Flow", "BLB_ThresholdFlow", 2, BaseflowMethod.NL_BOUSSINESQ),
    BOUSSINESQ_THRESHOLD_RATIO("Threshold Flow to Peak Ratio", "BLB_ThresholdRatio", 3, BaseflowMethod.NL_BOUSSINESQ),
    BOUSSINESQ_FLOW_LENGTH("Characteristic Subsurface Flow Length", "BLB_FlowLength", 4, BaseflowMethod.NL_BOUSSINESQ),
    BOUSSINESQ_CONDUCTIVITY("Conductivity", "BLB_Conductivity", 5, BaseflowMethod.NL_BOUSSINESQ),
    BOUSSINESQ_POROSITY("Drainable Porosity", "BLB_Porosity", 6, BaseflowMethod.NL_BOUSSINESQ),
    UNDEFINED("Undefined", "Undefined", -1, BaseflowMethod.UNSPECIFIED_BASEFLOW);

    private final String _internalName;
    private final String _displayStringKey;
    private final String _noBlanksName;
    private final int _orderIndex;
    private final BaseflowMethod _method;

    BaseflowParameter(String name, String displayStringKey, int orderIndex, BaseflowMethod method) {
        _internalName = name;
        _displayStringKey = displayStringKey;
        _orderIndex = orderIndex;
        _method = method;
        // Lookup key for fromName, as the records of a basin file carry it.
        _noBlanksName = StringUtil.removeBlanks(name);
    }

    @Override
    public String getInternalName() {
        return _internalName;
    }

    /**
     * @return the internal name without blanks, the key of the parameter's record
     */
    public String getNoBlanksName() {
        return _noBlanksName;
    }

    @Override
    public int getIndex() {
        return _orderIndex;
    }

    @Override
    public String getDisplayName(boolean includeCategory) {
        // With the category, the text is the method's name, a dash, then the parameter's own text.
        String cat = includeCategory ? _method.getDisplayName() + " - " : "";
        return cat.concat(Messages.getString(_displayStringKey));
    }

    @Override
    public CategoryType getCategory() {
        return _method;
    }

    @Override
    public boolean isDerived() {
        // The initial values are state, as for the recession method.
        return this == BOUNDED_INITIAL_BASEFLOW || this == BOUNDED_INITIAL_FLOW_RATIO
            || this == BOUSSINESQ_INITIAL_BASEFLOW || this == BOUSSINESQ_INITIAL_FLOW_RATIO;
    }

    /**
     * Finds the parameter of a method by its record key. Matching ignores case and blanks.
     *
     * @param method the method whose parameters are searched
     * @param name the record key
     * @return the parameter, or UNDEFINED
     */
    public static BaseflowParameter fromName(BaseflowMethod method, String name) {
        for (BaseflowParameter p : values()) {
            if (p._method == method && p._noBlanksName.equalsIgnoreCase(StringUtil.removeBlanks(name))) {
                return p;
            }
        }
        return UNDEFINED;
    }
}
