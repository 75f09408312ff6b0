/*
 * Names the parameters of the long-term debris-flow erosion model, each with an internal name, a
 * message-catalog key for display text and an ordering index, all in one erosion category;
 * fromNoBlanksName maps a blank-free key back to a constant.
 */
package hms.model.basin.erosion;

import hms.Messages;
import hms.model.CategoryType;
import hms.model.ModelOption;
import hms.util.StringUtil;

/**
 * UsgsLongTermParameter
 */
public enum UsgsLongTermParameter implements ModelOption {
  /**
   * The indices are even and do not follow declaration order: relief (2) ranks first, and the
   * concentration exponent (8) comes after the flow threshold (6).
   */
  CONCENTRATION_EXPONENT("Sediment Concentration Exponent", "EUSGS_LT_ConcentrationExponent_DK", 8),
  FLOW_RATE_THRESHOLD("Erosion Flow Rate Threshold", "EUSGS_LT_FlowThreshold_DK", 6),
  RELIEF("Relief", "EUSGS_LT_Relief_DK", 2),
  TOTAL_BURN_AREA("Total Burn Area", "EUSGS_LT_TotalBurn_DK", 4),
  GRADATION_CURVE("Gradation Curve Name", "EUSGS_LT_GradationCurve_DK", 10),
  UNDEFINED("Undefined", "EUSGS_LT_Undefined", -1);

  private final String _internalName;
  private final String _noBlanksName;
  private final String _displayStringKey;
  private final int _orderIndex;

  /**
   * @param internalName internal name of the parameter
   * @param displayStringKey message-catalog reference for long name
   * @param orderIndex position compared to other parameters in group
   */
  UsgsLongTermParameter(String internalName, String displayStringKey, int orderIndex) {
    _internalName = internalName;
    _displayStringKey = displayStringKey;
    _orderIndex = orderIndex;
    // Derived once from internalName with StringUtil.removeBlanks; fromNoBlanksName compares
    // against it.
    _noBlanksName = StringUtil.removeBlanks(internalName);
  }

  @Override
  public String getInternalName() {
    return _internalName;
  }
  
  public String getNoBlanksName() {
    return _noBlanksName;
  }
  
  /**
   * getIndex returns the index used for comparing with other parameters
   */
  @Override
  public int getIndex() {
    return _orderIndex;
  }

  @Override
  public String getDisplayName(boolean withCategory) {
    String prefix = "";
    if (withCategory) {
      prefix = getCategory().getName() + " - ";
    }
    return prefix.concat(Messages.lookup(_displayStringKey));
  }

  @Override
  public CategoryType getCategory() {
    return ErosionMethod.USGS_LONG_TERM;
  }

  public static UsgsLongTermParameter fromNoBlanksName(String name) {
    // Case-insensitive scan; a null or unmatched name returns UNDEFINED, which the model's
    // assignSizes passes on to its burn-date and end checks.
    for (UsgsLongTermParameter which : values()) {
      if (which.getNoBlanksName().equalsIgnoreCase(name)) {
        return which;
      }
    }
    return UsgsLongTermParameter.UNDEFINED;
  }

}
