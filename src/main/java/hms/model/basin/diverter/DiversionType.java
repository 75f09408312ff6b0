package hms.model.basin.diverter;

import hms.Messages;
import hms.model.CategoryType;
import hms.model.ElementType;
import hms.model.Parameter;

/**
 * Defines the valid types of diversion computations.
 */
public enum DiversionType implements CategoryType {

    /**
     * The first string is the file name matched by fromName; the second is a Messages key for the
     * display name.
     */
    INFLOW_DIVERSION("Inflow-Diversion Table", "DIF_Name"),
    LATERAL_WEIR("Lateral Weir", "DLW_Name"),
    NONE("None", "DNN_Name"),
    PUMP("Pump", "DPU_Name"),
    SPECIFIED("Specified", "DSQ_Name"),
    CONSTANT("Constant", "DCO_Name"),
    UNSPECIFIED("Unspecified", "UnspecifiedDiversionKey");

    private final String internalName;
    private final String displayStringKey;

    /**
     * Creates a new enum value.
     *
     * @param internalName Internal/file name
     * @param displayStringKey Name used to identify diversion methods for
     * display.
     */
    DiversionType(final String internalName, final String displayStringKey) {
        this.internalName = internalName;
        this.displayStringKey = displayStringKey;
    }

    @Override
    public String toString() {
        return internalName;
    }

    /**
     * Retrieves the diversion type from the supplied internal name.
     *
     * @param m Internal diversion type string
     * @return Corresponding enum value
     */
    public static DiversionType fromName(String m) {
        // Case-insensitive match on the file name; no match, including null, gives UNSPECIFIED.
        for (DiversionType type : DiversionType.values()) {
            if (type.toString().equalsIgnoreCase(m)) {
                return type;
            }
        }
        return DiversionType.UNSPECIFIED;
    }

    @Override
    public String getDisplayName() {
        return Messages.getString(displayStringKey);
    }

    /**
     * Retrieves the diversion type from the supplied display name.
     *
     * @param m Displayed diversion type string
     * @return Corresponding enum value
     */
    public static DiversionType fromDisplayName(String m) {
        for (DiversionType type : DiversionType.values()) {
            // Compares localized names, so the result depends on the loaded messages.
            if (type.getDisplayName().equalsIgnoreCase(m)) {
                return type;
            }
        }
        return DiversionType.UNSPECIFIED;
    }

    @Override
    public ElementType getElementType() {
        // Every diversion type belongs to the DIVERSION element category.
        return ElementType.DIVERSION;
    }

    public static Parameter<?> createRecord(DiversionType type, String shortName, int d) {
        return null;
    }
}
