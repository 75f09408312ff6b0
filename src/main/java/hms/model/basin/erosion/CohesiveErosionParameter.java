/*
 * Enumerates four cohesive erosion parameters (two thresholds and two rates) plus an UNDEFINED
 * fallback. Each constant carries an internal name, a Messages key for its localized label and an
 * order index. Every constant reports SedimentTransportMethod.KRONE_PARTHENAIDES as its category,
 * which getDisplayName puts in the qualified label and fromDisplayName matches against in reverse.
 * The two conversion methods rescale a ParameterValue between unit systems 1 and 2, picking the
 * formula from the parameter the value carries and recomputing precision for the new magnitude.
 */
package hms.model.basin.erosion;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;

import hms.Displayable;
import hms.Messages;
import hms.ParameterValue;
import hms.model.CategoryType;
import hms.model.ModelOption;
import hms.util.NumberUtils;
import hms.util.StringUtil;

public enum CohesiveErosionParameter implements ModelOption, Displayable {

  /**
   * Order indexes 1 to 4 fix the sequence of the cohesive parameters, while UNDEFINED takes -1 and
   * is what fromDisplayName returns when no label matches.
   */
  SHEAR_THRESHOLD("Cohesive Shear Threshold", "BasinSed_ErosionThreshold_L", 1),
  EROSION_RATE("Cohesive Erosion Rate", "BasinSed_ErosionRate_L", 2),

  MASS_EROSION_THRESHOLD("Cohesive Mass Erosion Threshold", "BasinSed_WastingThreshold_L", 3),
  MASS_EROSION_RATE("Cohesive Mass Erosion Rate", "BasinSed_WastingRate_L", 4),

  UNDEFINED("Undefined", "UndefinedParameterKey", -1);

  private final String internalName;
  private final String noBlanksName;
  private final String displayStringKey;
  private final int orderIndex;

  /**
   * noBlanksName is the internal name with blanks removed, computed once per constant.
   */
  CohesiveErosionParameter(String internalName, String displayStringKey, int orderIndex) {
    this.internalName = internalName;
    this.displayStringKey = displayStringKey;
    this.orderIndex = orderIndex;
    this.noBlanksName = StringUtil.removeBlanks(this.internalName);
  }

  @Override
  public String getInternalName() {
    return internalName;
  }

  @Override
  public int getIndex() {
    return orderIndex;
  }

  /**
   * The qualified form puts the category name and " - " before the localized text, so the same key
   * yields two different strings depending on the flag.
   */
  @Override
  public String getDisplayName(boolean qualified) {
    String displayName = "";
    if (qualified) {
      displayName += getCategory().getName() + " - ";
    }
    return displayName.concat(Messages.get(displayStringKey));
  }

  @Override
  public CategoryType getCategory() {
    return SedimentTransportMethod.KRONE_PARTHENAIDES;
  }

  /**
   * Each constant's label is built with the same qualified flag and compared ignoring case, so a
   * qualified string matches only when qualified is true; UNDEFINED is compared too, and the
   * method never returns null.
   */
  public static CohesiveErosionParameter fromDisplayName(String paramDescript, boolean qualified) {
    for (CohesiveErosionParameter param : CohesiveErosionParameter.values()) {
      if (param.getDisplayName(qualified).equalsIgnoreCase(paramDescript)) {
        return param;
      }
    }
    return UNDEFINED;
  }

  /**
   * The formula is chosen from the parameter inside the value, not from the constant this is
   * called on; outside unit system 2, or for a non-cohesive parameter, the stored value and
   * precision come back as they were.
   */
  @Override
  public HecDouble convertToEnglish(ParameterValue param) {
    HecDouble result = new HecDouble(param.getHecValue());

    if (param.getUnitSystem() == 2) {

      double primaryValue = param.getHecValue().value();
      int precision = param.getHecValue().precision();
      if (param.getParameter() instanceof CohesiveErosionParameter) {
        CohesiveErosionParameter erosionParameter = (CohesiveErosionParameter) param.getParameter();
        switch (erosionParameter) {
          case SHEAR_THRESHOLD:
          // Thresholds are divided by 47.8803 Pa per lb/ft², so 4.78803 Pa becomes 0.1 lb/ft².
          case MASS_EROSION_THRESHOLD:
            // Pa => lb/ft^2
            primaryValue /= 47.8803;
            // The precision is recomputed from the original value and the new magnitude, since
            // dividing by about 48 shifts the significant digits.
            precision = NumberUtils.adjustPrecision(param.getHecValue(), primaryValue);
            break;
          case EROSION_RATE:
          case MASS_EROSION_RATE:
            // Rates are scaled by the ratio of two HecDataConversion factors; convertToMetric uses
            // the same codes with source and target swapped, so the two directions invert each
            // other.
            primaryValue *= HecDataConversion.conversionFactor(170, 270)
                    / HecDataConversion.conversionFactor(110, 210);

            precision = NumberUtils.adjustPrecision(param.getHecValue(), primaryValue);
            break;
          default:
            break;
        }
      }
      result.set(primaryValue, precision);
    }
    return result;
  }

  /**
   * Mirrors convertToEnglish and acts only on values in unit system 1.
   */
  @Override
  public HecDouble convertToMetric(ParameterValue param) {
    HecDouble result = new HecDouble(param.getHecValue());

    if (param.getUnitSystem() == 1) {

      double primaryValue = param.getHecValue().value();
      int precision = param.getHecValue().precision();
      if (param.getParameter() instanceof CohesiveErosionParameter) {
        CohesiveErosionParameter erosionParameter = (CohesiveErosionParameter) param.getParameter();
        switch (erosionParameter) {
          case SHEAR_THRESHOLD:
          case MASS_EROSION_THRESHOLD:
            // lb/ft^2 => Pa
            primaryValue *= 47.8803;
            precision = NumberUtils.adjustPrecision(param.getHecValue(), primaryValue);
            break;
          case EROSION_RATE:
          case MASS_EROSION_RATE:
            primaryValue *= HecDataConversion.conversionFactor(270, 170)
                    / HecDataConversion.conversionFactor(210, 110);
            precision = NumberUtils.adjustPrecision(param.getHecValue(), primaryValue);
            break;
          default:
            break;
        }
      }
      result.set(primaryValue, precision);
    }
    return result;
  }
}
