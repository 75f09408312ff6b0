package hms.model.basin.transform;

import hms.Messages;
import hms.model.CategoryType;
import hms.model.ElementType;
import hms.model.Parameter;
import hms.model.data.DataStore;
import hms.util.StringUtil;

/**
 * The transform methods of a subbasin, which turn its excess precipitation into direct runoff.
 * The internal name is the text that basin files store after "Transform:"; the display key names
 * the text that choosers show.
 */
public enum TransformMethod implements CategoryType {

    TRANSFORM_NONE("None", "TNN_Name"),
    CLARK("Clark", "TCL_Name"),
    MOD_CLARK("ModClark", "TMC_Name"),
    KINEMATIC_WAVE("Kinematic Wave", "TKW_Name"),
    SCS_TRANSFORM("SCS", "TSC_Name"),
    SNYDER("Snyder", "TSN_Name"),
    S_GRAPH_TRANSFORM("User-Specified S-Graph", "TSG_Name"),
    TABULAR_TRANSFORM("User-Specified Unit Hydrograph", "TUH_Name"),
    TWO_D_DIFFUSION_WAVE("2D Diffusion Wave", "TDW_Name"),
    UNSPECIFIED_TRANSFORM("Unspecified", "");

    private final String internalName;
    private final String displayKey;

    TransformMethod(String internalName, String displayKey) {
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
        return ElementType.TRANSFORM;
    }

    /**
     * Reads a method from a file. The internal name, the constant name and the display name are
     * accepted, ignoring case and blanks.
     *
     * @param text the stored text
     * @return the method, or UNSPECIFIED_TRANSFORM for an unknown or null text
     */
    public static TransformMethod fromString(String text) {
        if (text == null) {
            return UNSPECIFIED_TRANSFORM;
        }
        String plain = StringUtil.removeBlanks(text);
        for (TransformMethod method : values()) {
            if (StringUtil.removeBlanks(method.internalName).equalsIgnoreCase(plain)
                    || method.name().equalsIgnoreCase(plain)
                    || method.getDisplayName().equalsIgnoreCase(text.trim())) {
                return method;
            }
        }
        return UNSPECIFIED_TRANSFORM;
    }

    /**
     * Same as {@link #fromString(String)}.
     *
     * @param name the stored text
     * @return the method
     */
    public static TransformMethod fromName(String name) {
        return fromString(name);
    }

    /**
     * Creates a parameter of a method from its name, for the parameters a forecast or an
     * optimization stores by name.
     *
     * @param method the transform method
     * @param name the parameter's name
     * @param index the index of a repeated part, such as a kinematic wave plane; not used by the
     *        unit hydrograph methods
     * @return the parameter, at the default precision
     * @throws IllegalArgumentException when the method has no parameter of that name
     */
    public static Parameter<?> createParameter(TransformMethod method, String name, int index) {
        int precision = DataStore.getInstance().getDefaultPrecision();
        return switch (method) {
            case CLARK -> ClarkTransform.findParameter(name, precision);
            case MOD_CLARK -> ModClarkTransform.findParameter(name, precision);
            case SCS_TRANSFORM -> ScsTransform.findParameter(name, precision);
            case SNYDER -> hms.model.basin.snyder.SnyderTransform.findParameter(name, precision);
            case S_GRAPH_TRANSFORM -> SGraphTransform.findParameter(name, precision);
            default -> throw new IllegalArgumentException("method = " + method);
        };
    }
}
