package app.model.basin.loss;

import hms.Messages;
import hms.model.CategoryType;
import hms.model.ElementType;
import hms.model.Parameter;
import hms.model.data.DataStore;
import hms.util.StringUtil;

/**
 * The loss rate methods of a subbasin. The internal name is the text that basin files store after
 * "LossRate:"; the display key names the text that choosers show.
 */
public enum LossMethod implements CategoryType {

    LOSS_RATE_NONE("None", "LNN_Name"),
    DEFICIT_CONSTANT("Deficit Constant", "LDC_Name"),
    EXPONENTIAL("Exponential", "LEX_Name"),
    GREEN_AMPT("Green Ampt", "LAM_Name"),
    GRIDDED_DEFICIT_CONSTANT("Gridded Deficit Constant", "LGD_Name"),
    GRIDDED_GREEN_AMPT("Gridded Green Ampt", "LGA_Name"),
    GRIDDED_SCS_LOSS("Gridded SCS Curve Number", "LGS_Name"),
    GRIDDED_SOIL_MOISTURE_ACCOUNT("Gridded Soil Moisture Accounting", "LGM_Name"),
    INITIAL_CONSTANT("Initial Constant", "LIC_Name"),
    LAYERED_GREEN_AMPT("Layered Green Ampt", "LLG_Name"),
    LINEAR_DEFICIT_CONSTANT("Linear Deficit Constant", "LLD_Name"),
    SCS_LOSS("SCS Curve Number", "LSC_Name"),
    SMITH_PARLANGE("Smith Parlange", "LSP_Name"),
    SOIL_MOISTURE_ACCOUNT("Soil Moisture Accounting", "LSM_Name"),
    UNSPECIFIED_LOSS_RATE("Unspecified", "");

    private final String internalName;
    private final String displayKey;

    LossMethod(String internalName, String displayKey) {
        this.internalName = internalName;
        this.displayKey = displayKey;
    }

    /**
     * @return the text basin files store for the method
     */
    @Override
    public String toString() {
        return internalName;
    }

    @Override
    public String getDisplayName() {
        return displayKey.isEmpty() ? internalName : Messages.getString(displayKey);
    }

    @Override
    public ElementType getElementType() {
        return ElementType.LOSS_RATE;
    }

    /**
     * Reads a method from a file. The internal name, the constant name and the display name are
     * accepted, ignoring case and blanks.
     *
     * @param text the stored text
     * @return the method, or UNSPECIFIED_LOSS_RATE for an unknown or null text
     */
    public static LossMethod fromString(String text) {
        if (text == null) {
            return UNSPECIFIED_LOSS_RATE;
        }
        String plain = StringUtil.removeBlanks(text);
        for (LossMethod method : values()) {
            if (method.internalName.equalsIgnoreCase(text.trim())
                    || StringUtil.removeBlanks(method.internalName).equalsIgnoreCase(plain)
                    || method.name().equalsIgnoreCase(plain)
                    || method.getDisplayName().equalsIgnoreCase(text.trim())) {
                return method;
            }
        }
        return UNSPECIFIED_LOSS_RATE;
    }

    /**
     * Same as {@link #fromString(String)}.
     *
     * @param name the stored text
     * @return the method
     */
    public static LossMethod fromName(String name) {
        return fromString(name);
    }

    /**
     * Creates a parameter of a method from its name, for the parameters a forecast or an
     * optimization stores by name.
     *
     * @param method the loss method
     * @param name the parameter's name
     * @param index the index of a repeated part; a loss method has none, so it is not used
     * @return the parameter, at the default precision
     * @throws IllegalArgumentException when the method has no parameter of that name
     */
    public static Parameter<?> createParameter(LossMethod method, String name, int index) {
        int precision = DataStore.getInstance().getDefaultPrecision();
        return switch (method) {
            case GREEN_AMPT -> GreenAmptMethod.findParameter(name, precision);
            case EXPONENTIAL -> ExponentialLoss.findParameter(name, precision);
            case DEFICIT_CONSTANT -> DeficitConstantMethod.findParameter(name, precision);
            case SCS_LOSS -> ScsMethod.findParameter(name, precision);
            case INITIAL_CONSTANT -> hms.model.basin.loss.ConstantRateModel.findParameter(name, precision);
            case SOIL_MOISTURE_ACCOUNT -> SoilMoistureAccount.findParameter(name, precision);
            case LAYERED_GREEN_AMPT -> LayeredGreenAmptMethod.findParameter(name, precision);
            case SMITH_PARLANGE -> hms.model.basin.loss.SmithParlangeLoss.findParameter(name, precision);
            default -> throw new IllegalArgumentException("method = " + method);
        };
    }
}
