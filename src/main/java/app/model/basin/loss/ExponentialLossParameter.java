/*
 * Lists the parameters of the exponential loss method. Each has an internal name, a message key
 * for its localized label and a display order. Callers can look a parameter up by its blank-free
 * name, ask for its label, and find the base parameter a scale factor belongs to. Unknown names
 * fall back to UNDEFINED, whose order index is -1.
 */
package app.model.basin.loss;

import hms.Messages;

import hms.model.CategoryType;

import hms.model.ModelOption;

import hms.util.StringUtil;

public enum ExponentialLossParameter implements ModelOption {

    /**
     * Declaration order differs from the order index: START_LOSS_COEFF is declared seventh yet has
     * index 2. Sorting must therefore use getIndex rather than ordinal().
     */
    INITIAL_LOSS("Initial Loss", "ExpInitialLossKey", 0), // General Order is 0

    INITIAL_LOSS_SF("Initial Loss Scale Factor", "ExpInitialLoss_SFKey", 1), // General Order is 1

    PRECIP_EXPONENT("Precip Exponent", "ExpPrecipExponentKey", 6), // General Order is 6

    PRECIP_EXPONENT_SF("Precip Exponent Scale Factor", "ExpPrecipExponent_SFKey", 7), // General Order is 7

    LOSS_COEFF_RATIO("Loss Coefficient Ratio", "ExpLossCoefficientRatioKey", 4),  // General Order is 4

    LOSS_COEFF_RATIO_SF("Loss Coefficient Ratio Scale Factor", "ExpLossCoefficientRatio_SFKey", 5), // General Order is 5

    START_LOSS_COEFF("Start Loss Coefficient", "ExpStartLossCoefficientKey", 2), // General Order is 2

    START_LOSS_COEFF_SF("Start Loss Coefficient Scale Factor", "ExpStartLossCoefficient_SFKey", 3), // General Order is 3

    PERCENT_IMPERVIOUS("Percent Impervious Area", "ExpPercentImperviousKey", 8), // General Order is 8

    UNDEFINED("Undefined", "UndefinedParameterKey", -1); // General Order is -1

    private String _internalName;
    private String _noBlanksName;
    private String _displayStringKey;
    private int _orderIndex;

    ExponentialLossParameter(String internalName, String displayStringKey, int orderIndex) {
        _internalName = internalName;
        _displayStringKey = displayStringKey;
        _orderIndex = orderIndex;
        // Computed once here from the internal name, so fromName compares against a stored value
        // on each lookup.
        _noBlanksName = StringUtil.removeBlanks(internalName);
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

    /**
     * With abbreviated true, the LEX_Name message and " - " are put before the parameter's own
     * localized label.
     */
    @Override
    public String getDisplayName(boolean abbreviated) {
        String prefix = abbreviated ? Messages.getString("LEX_Name") + " - " : "";
        return prefix.concat(Messages.getString(_displayStringKey));
    }

    /**
     * @param abbreviated true to put the method's name in front
     * @return the key under which the parameter is edited in a table, its display name
     */
    public String getKey(boolean abbreviated) {
        return getDisplayName(abbreviated);
    }

    @Override
    public CategoryType getCategory() {
        return LossMethod.EXPONENTIAL;
    }

    /**
     * Compares only against the blank-free internal name, ignoring case, so a localized label does
     * not match. A null or unmatched name returns UNDEFINED.
     */
    public static ExponentialLossParameter fromName(String name) {
        for (ExponentialLossParameter param : ExponentialLossParameter.values()) {
            if (param.getNoBlanksName().equalsIgnoreCase(name)) return param;
        }

        return ExponentialLossParameter.UNDEFINED;
    }

    /**
     * Returns the base parameter for each of the four scale factors and null for every other
     * constant.
     */
    @Override
    public ModelOption getParent() {
        ModelOption parent = null;

        switch (this) {
            case INITIAL_LOSS_SF:
                parent = ExponentialLossParameter.INITIAL_LOSS;
                break;
            case PRECIP_EXPONENT_SF:
                parent = ExponentialLossParameter.PRECIP_EXPONENT;
                break;
            case LOSS_COEFF_RATIO_SF:
                parent = ExponentialLossParameter.LOSS_COEFF_RATIO;
                break;
            case START_LOSS_COEFF_SF:
                parent = ExponentialLossParameter.START_LOSS_COEFF;
                break;
        }

        return parent;
    }
}
