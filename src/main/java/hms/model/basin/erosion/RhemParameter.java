/*
 * Enumerates the gridded RHEM parameters, each with a Messages key and an order index, all under
 * the category ErosionMethod.GRIDDED_RHEM. The indexes do not follow declaration order: KSS is 0,
 * KC is 1, TAU_C is 2 and NUMBER_STEPS is 3, with UNDEFINED at -1. Code that sorts by getIndex
 * therefore sees a different order from values().
 */
package hms.model.basin.erosion;

import hms.Messages;
import hms.model.CategoryType;
import hms.model.ModelOption;
import hms.util.StringUtil;

public enum RhemParameter implements ModelOption {

  KC("Concentrated Flow Erosion Factor", "GriddedRHEM_KC", 1),
  KSS("Splash & Sheet Erosion Factor", "GriddedRHEM_KSS", 0),
  NUMBER_STEPS("Number of Steps", "GriddedRHEM_NumberSteps", 3),
  TAU_C("Critical Shear Stress", "GriddedRHEM_TAUC", 2),
  UNDEFINED("Undefined", "GriddedRHEM_Undefined", -1);

  private String _internalName, _noBlanksName, _displayStringKey;
  private int _orderIndex;

  RhemParameter(String internalName, String displayStringKey, int orderIndex) {
    _internalName = internalName;
    _displayStringKey = displayStringKey;
    _orderIndex = orderIndex;
    _noBlanksName = StringUtil.removeBlanks(_internalName);
  }

  @Override
  public String getInternalName() {
    return _internalName;
  }

  @Override
  public int getIndex() {
    return _orderIndex;
  }

  /**
   * The qualified form puts the category name and " - " before the localized text.
   */
  @Override
  public String getDisplayName(boolean qualified) {
    String displayName = "";
    if (qualified) {
      displayName += getCategory().getName() + " - ";
    }
    return displayName.concat(Messages.get(_displayStringKey));
  }

  @Override
  public CategoryType getCategory() {
    return ErosionMethod.GRIDDED_RHEM;
  }

}
