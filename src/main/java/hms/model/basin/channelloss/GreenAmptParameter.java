package hms.model.basin.channelloss;

import hms.Messages;
import hms.model.CategoryType;
import hms.model.ModelOption;
import hms.util.StringUtil;

/**
 * This enumeration represents the Green and Ampt channel loss parameters.
 */
public enum GreenAmptParameter implements ModelOption {

    /**
     * Moisture Deficit.
     */
    MOISTURE_DEFICIT("Moisture Deficit", "GACLMoistureDeficitKey", 0),

    /**
     * Wetting Front Suction.
     */
    WETTING_FRONT_SUCTION("Wetting Front Suction", "GACLWettingFrontSuctionKey", 6),

    /**
     * Hydraulic Conductivity.
     */
    HYDRAULIC_CONDUCTIVITY("Hydraulic Conductivity", "GACLHydraulicConductivityKey", 8),

    /**
     * Undefined parameter.
     */
    UNDEFINED("Undefined","UndefinedParameterKey", -1);

    private final String internalName;

    private final int orderIndex;

    private final String displayKey;

    private final String noBlanksName;

    /**
     * Construct the field information.
     *
     * @param internalName
     *            name as it appears in files and xml
     * @param displayKey
     *            key of the name as it appears to the user
     * @param orderIndex
     *            where this appears in list
     */
    private GreenAmptParameter(String internalName, String displayKey, int orderIndex) {
        this.internalName = internalName;
        this.displayKey = displayKey;
        this.orderIndex = orderIndex;
        // Kept so fromName can also accept the internal name with its blanks removed.
        this.noBlanksName = StringUtil.removeBlanks(internalName);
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
    public String getDisplayName(boolean inMessage) {
        String prefix = "";
        if (inMessage) {
            // With the prefix, the display name reads as the HGA_Name text, then " - ", then the
            // parameter's own name.
            prefix = Messages.getString("HGA_Name") + " - ";
        }
        return prefix.concat(Messages.getString(displayKey));
    }

    /**
     * Recover the value associated with the given String name.
     *
     * @param name
     *            the field name
     * @return GreenAmptParameter represented by name or UNDEFINED if not found.
     */
    public static GreenAmptParameter fromName(String name) {
        // Matching ignores case and tries four forms: the internal name, the internal name without
        // blanks, and the display name with and without the message prefix. The first constant in
        // declaration order that matches wins. A null or unmatched name returns UNDEFINED, because
        // equalsIgnoreCase(null) is false.
        GreenAmptParameter[] values = GreenAmptParameter.values();
        for (GreenAmptParameter field : values) {
            if (field.internalName.equalsIgnoreCase(name)
                    || field.noBlanksName.equalsIgnoreCase(name)
                    || field.getDisplayName(true).equalsIgnoreCase(name)
                    || field.getDisplayName(false).equalsIgnoreCase(name)) {
                return field;
            }
        }
        return UNDEFINED;
    }

    @Override
    public CategoryType getCategory() {
        return ChannelLossType.GREEN_AMPT;
    }
}
