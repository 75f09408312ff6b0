package app.model.basin.loss;

import hms.Messages;
import hms.model.CategoryType;
import hms.model.ModelOption;
import hms.util.StringUtil;

/**
 * Parameters of the linear deficit and constant loss method and their scale factors. The internal
 * name, blanks removed, is the record key of basin files.
 */
public enum LinearDeficitParameter implements ModelOption {

    INITIAL_DEFICIT("Initial Deficit", "LLDInitialDeficitKey", 0),
    INITIAL_DEFICIT_SF("Initial Deficit Scale Factor", "LLDInitialDeficit_SFKey", 1),
    MAXIMUM_DEFICIT("Maximum Deficit", "LLDMaximumDeficitKey", 2),
    MAXIMUM_DEFICIT_SF("Maximum Deficit Scale Factor", "LLDMaximumDeficit_SFKey", 3),
    PERCOLATION_RATE("Percolation Rate", "LLDPercolationRateKey", 4),
    PERCOLATION_RATE_SF("Percolation Rate Scale Factor", "LLDPercolationRate_SFKey", 5),
    DECAY_FACTOR("Decay Factor", "LLDDecayFactorKey", 6),
    PERCENT_IMPERVIOUS("Percent Impervious Area", "LLDPercentImperviousKey", 7),
    UNDEFINED("Undefined", "UndefinedParameterKey", -1);

    private final String internalName;
    private final String displayKey;
    private final int orderIndex;

    LinearDeficitParameter(String internalName, String displayKey, int orderIndex) {
        this.internalName = internalName;
        this.displayKey = displayKey;
        this.orderIndex = orderIndex;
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
        String prefix = abbreviated ? Messages.getString("LLD_Name") + " - " : "";
        return prefix.concat(Messages.getString(displayKey));
    }

    @Override
    public CategoryType getCategory() {
        return LossMethod.LINEAR_DEFICIT_CONSTANT;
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
    public static LinearDeficitParameter fromName(String name) {
        if (name == null) {
            return UNDEFINED;
        }
        String plain = StringUtil.removeBlanks(name);
        for (LinearDeficitParameter parameter : values()) {
            if (StringUtil.removeBlanks(parameter.internalName).equalsIgnoreCase(plain)
                    || parameter.getDisplayName(false).equalsIgnoreCase(name)) {
                return parameter;
            }
        }
        return UNDEFINED;
    }
}
