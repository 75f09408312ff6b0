package hms.model.basin.erosion;

import hms.Messages;
import hms.model.CategoryType;
import hms.model.ModelOption;
import hms.util.StringUtil;

/**
 * Enumeration that defines the sediment retention classes
 *
 */
public enum SedimentClass implements ModelOption {
  /**
   * The order index is not the ordinal: 0, 1, 2, 3, 8, 10, then -1 for UNDEFINED. getIndex returns
   * this value.
   */
  CLAY_R("Clay Retention", "HLR_ClayRetention_L", 0),
  SILT_R("Silt Retention", "HLR_SiltRetention_L", 1),
  SAND_R("Sand Retention", "HLR_SandRetention_L", 2),
  GRAVEL_R("Gravel Retention", "HLR_GravelRetention_L", 3),
  COBBLE_R("Cobble Retention", "HLR_CobbleRetention_L", 8),
  BOULDER_R("Boulder Retention", "HLR_BoulderRetention_L", 10),
  UNDEFINED("Undefined", "UndefinedParameterKey", -1);

  private final String internalName;
  private final String displayStringKey;
  private final String noBlanksName;
  private final int orderIndex;

  /**
   * Private constructor to set display values.
   *
   * @param internalName The readable name of the enumeration value
   * @param displayStringKey The Messages key to retrieve the display name depending on the localized language
   * @param orderIndex The index of this value used for ordering options in a list
   */
  private SedimentClass(String internalName, String displayStringKey, int orderIndex) {
    this.internalName = internalName;
    this.displayStringKey = displayStringKey;
    this.orderIndex = orderIndex;
    noBlanksName = StringUtil.removeBlanks(internalName);
  }

  /**
   * Gets the name of this Sediment Class type internally.
   *
   * @return The internal name of the Sediment Class type.
   */
  @Override
  public String getInternalName() {
    return internalName;
  }

  /**
   * Gets the order index of this Sediment Class type.
   *
   * @return The index of the Sediment Class type.
   */
  @Override
  public int getIndex() {
    return orderIndex;
  }

  /**
   * Gets the display name for the Sediment Class type.
   *
   * @param retentionOption Whether the name is prefixed with the retention name
   * @return The display name for the Sediment Class type.
   */
  @Override
  public String getDisplayName(boolean retentionOption) {
    // With retentionOption set, the localized retention name and " - " come before the class name.
    String prefix = retentionOption ? (Messages.getString("HLR_Name") + " - ") : "";

    return prefix.concat(Messages.getString(displayStringKey));
  }

  /**
   * Returns the category associated with this enumeration value.
   */
  @Override
  public CategoryType getCategory() {
    // Every value reports the linear-reservoir category.
    return SedimentRoutingMethod.LINEAR_RESERVOIR;
  }

  /**
   * Matching ignores case and must use the same retentionOption that built the name. No match,
   * including null, yields UNDEFINED. UNDEFINED can also match its own display name.
   */
  public static SedimentClass fromDisplayName(String displayName, boolean retentionOption) {
    for (SedimentClass codeValue : values()) {
      if (codeValue.getDisplayName(retentionOption).equalsIgnoreCase(displayName)) {
        return codeValue;
      }
    }
    return UNDEFINED;
  }
}
