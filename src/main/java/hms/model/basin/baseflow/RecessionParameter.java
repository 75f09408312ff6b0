/*
 * Enumerates the recession baseflow parameters as ModelOption values. Each entry carries a name, a
 * message key for its label and an order index. fromName matches text against the blank-free form
 * of the name, ignoring case, and falls back to UNDEFINED. The two scale-factor entries report the
 * ratio or factor they scale as their parent.
 */
package hms.model.basin.baseflow;

import hms.Messages;
import hms.model.CategoryType;
import hms.model.ModelOption;
import hms.util.StringUtil;

public enum RecessionParameter implements ModelOption {

    INITIAL_BASEFLOW("Initial Baseflow", "RecessInitialBaseflowKey", 0),
    INITIAL_FLOW_RATIO("Initial Flow/Area Ratio", "RecessInitialFlowRatioKey", 1),
    THRESHOLD_FLOW("Threshold Flow", "RecessThresholdFlowKey", 2),
    THRESHOLD_FLOW_TO_PEAK_RATIO("Threshold Flow to Peak Ratio", "RecessThresholdFlowToPeakRatioKey", 3),
    THRESHOLD_FLOW_TO_PEAK_RATIO_SF("Threshold Flow to Peak Ratio Scale Factor", "RecessThresholdFlowToPeakRatioSfKey", 4),
    RECESSION_FACTOR("Recession Factor", "RecessRecessionFactorKey", 5),
    RECESSION_FACTOR_SF("Recession Factor Scale Factor", "RecessRecessionFactorSfKey", 6),
    UNDEFINED("Undefined", "Undefined", -1);

    private final String _internalName;
    private final String _displayStringKey;
    private final String _noBlanksName;
    /**
     * UNDEFINED uses -1, outside the 0 to 6 range of the real entries.
     */
    private final int _orderIndex;

    RecessionParameter(final String name, final String displayStringKey, final int orderIndex) {
        _internalName = name;
        _displayStringKey = displayStringKey;
        _orderIndex = orderIndex;
        // Computed once at construction, so fromName compares against the stored form instead of
        // stripping blanks on each lookup.
        _noBlanksName = StringUtil.removeBlanks(name);
    }

    @Override
    public String getInternalName() {
        return _internalName;
    }

    public String getNoBlanksName() {
        return _noBlanksName;
    }

    @Override
    public int getIndex() {
        return _orderIndex;
    }

    @Override
    public String getDisplayName(final boolean includeCategory) {
        String cat = "";
        if (includeCategory) {
            // With the category, the label is the recession category name, then " - ", then the
            // parameter's own label.
            cat = Messages.getString("BRE_Name") + " - ";
        }
        return cat.concat(Messages.getString(_displayStringKey));
    }

    @Override
    public CategoryType getCategory() {
        return BaseflowMethod.RECESSION;
    }

    /**
     * Scans every entry, UNDEFINED included; a null or unmatched name yields UNDEFINED rather than
     * null.
     */
    public static RecessionParameter fromName(final String name) {
        for (RecessionParameter baseFlowParameter : RecessionParameter.values()) {
            if (baseFlowParameter.getNoBlanksName().equalsIgnoreCase(name)) {
                return baseFlowParameter;
            }
        }

        return UNDEFINED;
    }

    @Override
    public boolean isDerived() {
        // Only the two initial-condition entries count as derived.
        return this == INITIAL_BASEFLOW || this == INITIAL_FLOW_RATIO;
    }

    @Override
    public ModelOption getParent() {
        // Every entry other than the two scale factors has no parent and returns null.
        ModelOption ret = null;
        switch (this) {
            case THRESHOLD_FLOW_TO_PEAK_RATIO_SF:
                ret = THRESHOLD_FLOW_TO_PEAK_RATIO;
                break;
            case RECESSION_FACTOR_SF:
                ret = RECESSION_FACTOR;
                break;
        }

        return ret;
    }
}
