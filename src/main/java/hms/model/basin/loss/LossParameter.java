package hms.model.basin.loss;

import app.model.basin.loss.LossMethod;
import hms.Messages;
import hms.model.CategoryType;
import hms.model.ModelOption;
import hms.model.data.grid.DataType;
import hms.util.StringUtil;

/**
 * Parameters of the deficit and constant, initial and constant, SCS curve number and Smith
 * Parlange loss methods, and the percent impervious that every loss method has: under each of these
 * methods its own, so that an analysis names the method, and a common one for the methods that name
 * none. The internal name is the record key of basin files, blanks removed.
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
    DEFICIT_IMPERVIOUS("Percent Impervious Area", "LossPercentImperviousKey", 7, LossMethod.DEFICIT_CONSTANT),
    INITIAL_CONSTANT_IMPERVIOUS("Percent Impervious Area", "LossPercentImperviousKey", 7, LossMethod.INITIAL_CONSTANT),
    SCS_IMPERVIOUS("Percent Impervious Area", "LossPercentImperviousKey", 7, LossMethod.SCS_LOSS),
    SMITH_PARLANGE_IMPERVIOUS("Percent Impervious Area", "LossPercentImperviousKey", 7, LossMethod.SMITH_PARLANGE),
    INITIAL_CONTENT("Initial Content", "LSPInitialContentKey", 8, LossMethod.SMITH_PARLANGE),
    RESIDUAL_CONTENT("Residual Content", "LSPResidualContentKey", 9, LossMethod.SMITH_PARLANGE),
    SATURATED_CONTENT("Saturated Content", "LSPSaturatedContentKey", 10, LossMethod.SMITH_PARLANGE),
    BUBBLING_PRESSURE("Bubbling Pressure", "LSPBubblingPressureKey", 11, LossMethod.SMITH_PARLANGE),
    PORE_DISTRIBUTION("Pore Size Distribution", "LSPPoreDistributionKey", 12, LossMethod.SMITH_PARLANGE),
    SATURATED_CONDUCTIVITY("Saturated Conductivity", "LSPSaturatedConductivityKey", 13, LossMethod.SMITH_PARLANGE),
    BETA_ZERO("Beta Zero", "LSPBetaZeroKey", 14, LossMethod.SMITH_PARLANGE),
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
     * @return the column of the parameter in a table of values for grid cells: its name in lower
     *         case, words joined by underscores
     */
    @Override
    public String getDescription() {
        return internalName.toLowerCase().replace(' ', '_');
    }

    /**
     * @return the kind of grid the parameter's values are read from
     */
    @Override
    public DataType getDataSet() {
        return switch (this) {
            case INITIAL_DEFICIT, MAXIMUM_DEFICIT -> DataType.MOISTURE_DEFICIT;
            case PERCOLATION_RATE -> DataType.PERCOLATION_RATE;
            case CURVE_NUMBER -> DataType.SCS_CURVE_NUMBER;
            case PERCENT_IMPERVIOUS, DEFICIT_IMPERVIOUS, INITIAL_CONSTANT_IMPERVIOUS, SCS_IMPERVIOUS,
                    SMITH_PARLANGE_IMPERVIOUS -> DataType.IMPERVIOUS_AREA;
            default -> DataType.UNKNOWN;
        };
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
