package hms.model.basin.loss;

import app.model.basin.loss.LossMethod;
import hms.Messages;
import hms.model.CategoryType;
import hms.model.ModelOption;
import hms.util.StringUtil;

/**
 * Parameters of the deficit and constant, initial and constant, and SCS curve number loss methods,
 * and the percent impervious that every loss method has. The internal name is the record key of
 * basin files, blanks removed.
 */
public enum LossParameter implements ModelOption {

    INITIAL_DEFICIT("Initial Deficit", "LDCInitialDeficitKey", 0, LossMethod.DEFICIT_CONSTANT),
    MAXIMUM_DEFICIT("Maximum Deficit", "LDCMaximumDeficitKey", 1, LossMethod.DEFICIT_CONSTANT),
    PERCOLATION_RATE("Percolation Rate", "LDCPercolationRateKey", 2, LossMethod.DEFICIT_CONSTANT),
    INITIAL_LOSS("Initial Loss", "LICInitialLossKey", 3, LossMethod.INITIAL_CONSTANT),
    CONSTANT_RATE("Constant Rate", "LICConstantRateKey", 4, LossMethod.INITIAL_CONSTANT),
    CURVE_NUMBER("Curve Number", "LSCCurveNumberKey", 5, LossMethod.SCS_LOSS),
    INITIAL_ABSTRACTION("Initial Abstraction", "LSCInitialAbstractionKey", 6, LossMethod.SCS_LOSS),
    PERCENT_IMPERVIOUS("Percent Impervious Area", "LossPercentImperviousKey", 7, LossMethod.UNSPECIFIED_LOSS_RATE),
    UNDEFINED("Undefined", "UndefinedParameterKey", -1, LossMethod.UNSPECIFIED_LOSS_RATE);

    private final String internalName;
    private final String displayKey;
    private final int orderIndex;
    private final LossMethod category;

    LossParameter(String internalName, String displayKey, int orderIndex, LossMethod category) {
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
    public static LossParameter fromName(String name) {
        if (name == null) {
            return UNDEFINED;
        }
        String plain = StringUtil.removeBlanks(name);
        for (LossParameter parameter : values()) {
            if (StringUtil.removeBlanks(parameter.internalName).equalsIgnoreCase(plain)
                    || parameter.getDisplayName(false).equalsIgnoreCase(name)) {
                return parameter;
            }
        }
        return UNDEFINED;
    }
}
