package hms.model.basin.channelloss;

import hms.Messages;
import hms.model.CategoryType;
import hms.model.ModelOption;
import hms.util.StringUtil;

/**
 * Defines the input/output parameters for the Deficit-Constant channel loss method.
 *
 */
public enum DeficitConstantParameter implements ModelOption
{
    /** The initial deficit. */
    INITIAL_DEFICIT("Channel Loss Initial Deficit", "DCCLInitialDeficit", 0),

    /** The maximum deficit. */
    MAXIMUM_DEFICIT("Channel Loss Maximum Deficit", "DCCLMaximumDeficit", 1),

    /** The percolation rate. */
    PERCOLATION_RATE("Channel Loss Percolation Rate", "DCCLPercolationRate", 2),

    /** Undefined parameter. */
    UNDEFINED("Undefined", "Undefined", -1);

    /** The internal name. */
    private final String internalName;

    /** The internal name without blanks. */
    private final String noBlanksName;

    /** The resource key. */
    private final String displayKey;

    /** The index. */
    private final int orderIndex;

    /**
     * Instantiates a new DeficitConstantParameter.
     *
     * @param name Internal name.
     * @param resourceKey The resource key.
     * @param orderIndex The order index.
     */
    private DeficitConstantParameter(String name, String resourceKey, int orderIndex)
    {
        // The constructor keeps the display text as a resource key and resolves it in
        // getDisplayName, so displayed names follow the current resources.
        this.internalName = name;
        this.displayKey = resourceKey;
        this.orderIndex = orderIndex;
        // Lets keys written without spaces match in fromName.
        this.noBlanksName = StringUtil.removeBlanks(name);
    }

    /**
     * Gets the internal name.
     *
     * @return Returns the internal name.
     */
    @Override
    public String getInternalName()
    {
        return internalName;
    }

    /**
     * Gets the order index.
     *
     * @return The index.
     */
    @Override
    public int getIndex()
    {
        // The three real parameters are numbered 0 to 2. UNDEFINED carries -1.
        return orderIndex;
    }

    /**
     * Obtains a display name for this parameter.
     *
     * @param addCategory Controls whether the category name will be added to the display name.
     * @return Returns a display-ready version of the name.
     */
    @Override
    public String getDisplayName(boolean addCategory)
    {
        // With addCategory, the name is prefixed by the HDC_Name resource string and " - ".
        String category = addCategory ? Messages.getString("HDC_Name") + " - " : "";
        return category.concat(Messages.getString(displayKey));
    }

    /**
     * Locates parameter by name. The given name may be either the internal name, with or without
     * embedded blanks, or the display name for the parameter.
     *
     * @param name The given lookup name, for example, "Percolation Rate".
     * @return The corresponding parameter. For an unknown name, returns the UNDEFINED value.
     */
    public static DeficitConstantParameter fromName(String name)
    {
        for (DeficitConstantParameter parameter : values()) {
            // Four forms are accepted, all case-insensitive. Display forms depend on resource
            // strings, so a resource change alters which keys match. A null name matches nothing.
            if (parameter.internalName.equalsIgnoreCase(name) ||
                    parameter.noBlanksName.equalsIgnoreCase(name) ||
                    parameter.getDisplayName(true).equalsIgnoreCase(name) ||
                    parameter.getDisplayName(false).equalsIgnoreCase(name)) {
                return parameter;
            }
        }
        // Unknown names return UNDEFINED rather than throwing. Callers' switch statements must
        // handle it.
        return UNDEFINED;
    }

    /**
     * Gets the method category..
     *
     * @return Returns the CategoryType with the following value:
     * <br>- ChannelLossType.DEFICIT_CONSTANT
     */
    @Override
    public CategoryType getCategory()
    {
        // Every parameter reports the same category as the loss method itself.
        return ChannelLossType.DEFICIT_CONSTANT;
    }
}
