/*
 * Enumerates the parameters of the build-up/wash-off erosion method, each carrying an internal
 * name, a message-catalog key and an ordering index, and all reporting the same erosion category.
 * Saved parameter keys are mapped back to constants by comparing them against each constant's
 * blank-free name, with UNDEFINED as the fallback. The Displayable methods convert a value between
 * unit systems by option: curb density and the two solids options are scaled by a ratio of two
 * conversion factors, the wash-off coefficient by one factor, and every other option keeps its
 * number.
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

public enum BuildUpWashOffParameter implements ModelOption, Displayable {
  /**
   * Declaration order is not index order: getIndex ranks curb density first (1) and the gradation
   * curve last (12), so sort by getIndex rather than by ordinal().
   */
  CONCENTRATION_EXPONENT("Sediment Concentration Exponent", "BUWO_ConcentrationExponent", 11),
  CURB_DENSITY("Curb Density","BUWO_CurbDensity",1),
  HALF_BUILD_UP_TIME("Half Build-Up Time","BUWO_HalfBuildUpTime",2),
  INITIAL_SOLIDS("Initial Solids","BUWO_InitialSolids",4),
  INITIAL_TIME("Initial Time","BUWO_InitialTime",3),
  MAXIMUM_SOLIDS("Maximum Solids Build-Up","BUWO_MaximumSolids",5),
  PERCENT_OF_DIRECT_RUNOFF("Percent Of Direct Runoff", "BUWO_PercentDirectRunoff",6),
  SWEEP_EFFICIENCY("Sweeping Efficiency","BUWO_SweepEfficiency", 7),
  SWEEP_INTERVAL("Sweep Interval","BUWO_SweepInterval", 8),
  SWEEP_PERCENT("Sweeping Percent","BUWO_SweepPercent",9),
  WASH_OFF_COEFFICIENT("Wash-Off Coefficient", "BUWO_WashOffCoefficient", 10),
  GRADATION_CURVE("Gradation Curve Name", "BUWO_GradationCurve", 12),
  /**
   * Returned by fromNoBlanksName when nothing matches; its index of -1 is below every real
   * parameter's index.
   */
  UNDEFINED("Undefined", "Undefined", -1);

  private final String internalName;
  private final String displayStringKey;
  private final int orderIndex;
  /**
   * Computed once from internalName by StringUtil.removeBlanks; fromNoBlanksName is the only
   * reader.
   */
  private final String noBlanksName;
  
  /**
   * @param internalName internal name of the parameter
   * @param displayStringKey message-catalog reference for long name
   * @param orderIndex position compared to other parameters in group
   */
  BuildUpWashOffParameter(String internalName, String displayStringKey, int orderIndex) {
    this.internalName = internalName;
    this.displayStringKey = displayStringKey;
    this.orderIndex = orderIndex;
    this.noBlanksName = StringUtil.removeBlanks(internalName);
  }

  @Override
  public String getInternalName() {
    return internalName;
  }
  
  /**
   * getIndex returns the index used for comparing with other parameters
   */
  @Override
  public int getIndex() {
    return orderIndex;
  }

  @Override
  public String getDisplayName(boolean withCategory) {
    String prefix = "";
    if (withCategory) {
      // With the category, the result is the category name, a spaced hyphen, then the catalog text
      // for displayStringKey.
      prefix = getCategory().getName() + " - ";
    }
    return prefix.concat(Messages.lookup(displayStringKey));
  }

  @Override
  public CategoryType getCategory() {
    return ErosionMethod.BUILD_UP_WASH_OFF;
  }

  public static BuildUpWashOffParameter fromNoBlanksName(String name) {
    // Case-insensitive linear scan; a null name matches nothing because equalsIgnoreCase(null) is
    // false, so it yields UNDEFINED.
    for (BuildUpWashOffParameter which : values()) {
      if (which.noBlanksName.equalsIgnoreCase(name)) {
        return which;
      }
    }
    return BuildUpWashOffParameter.UNDEFINED;
  }

  // Displayable implementation

  @Override
  public HecDouble convertToMetric(ParameterValue pv) {
    // Only values in unit system 1 are converted. Others come back as a new HecDouble with the
    // same value and precision.
    HecDouble hd = new HecDouble(pv.getHecDouble());
    if ( pv.getUnitSystem() == 1 ) {
      double x = pv.getHecDouble().value();
      int p = pv.getHecDouble().precision();
      ModelOption myOption = pv.getOption();
      if (myOption == BuildUpWashOffParameter.CURB_DENSITY) {
        // The ratio of the two factors is applied in one multiply; precision is then recomputed by
        // NumberUtils.adjustPrecision from the original value and the converted number, so it can
        // differ from the input's precision.
        x *= HecDataConversion.conversionFactor(200, 100) /
                HecDataConversion.conversionFactor(211, 111);
        p = NumberUtils.adjustPrecision(pv.getHecDouble(), x);
      }
      else if (myOption == BuildUpWashOffParameter.MAXIMUM_SOLIDS ||
              myOption == BuildUpWashOffParameter.INITIAL_SOLIDS) {
        x *= HecDataConversion.conversionFactor(270, 170) /
                HecDataConversion.conversionFactor(203, 103);
        p = NumberUtils.adjustPrecision(pv.getHecDouble(),x);
      }
      else if ( myOption == BuildUpWashOffParameter.WASH_OFF_COEFFICIENT) {
        // This divides rather than multiplies, so the coefficient is scaled by the reciprocal of
        // the single factor.
        x /= HecDataConversion.conversionFactor(201, 101);
        p = NumberUtils.adjustPrecision(pv.getHecDouble(),x);
      }
      // Also reached for options with no branch, which store their unchanged value and precision.
      hd.set(x, p);
    }
    return hd;
  }
  
  @Override
  public HecDouble convertToEnglish(ParameterValue pv) {
    // The inverse of convertToMetric: factor pairs are reversed, and only values in unit system 2 are
    // converted.
    HecDouble hd = new HecDouble(pv.getHecDouble());
    if ( pv.getUnitSystem() == 2 ) {
      double x = pv.getHecDouble().value();
      int p = pv.getHecDouble().precision();
      ModelOption myOption = pv.getOption();
      if (myOption == BuildUpWashOffParameter.CURB_DENSITY) {
        x *= HecDataConversion.conversionFactor(100, 200) /
                HecDataConversion.conversionFactor(111, 211);
        p = NumberUtils.adjustPrecision(pv.getHecDouble(), x);
      }
      else if (myOption == BuildUpWashOffParameter.MAXIMUM_SOLIDS ||
              myOption == BuildUpWashOffParameter.INITIAL_SOLIDS) {
        x *= HecDataConversion.conversionFactor(170, 270) /
                HecDataConversion.conversionFactor(103, 203);
        p = NumberUtils.adjustPrecision(pv.getHecDouble(),x);
      }
      else if ( myOption == BuildUpWashOffParameter.WASH_OFF_COEFFICIENT) {
        x /= HecDataConversion.conversionFactor(101, 201);
        p = NumberUtils.adjustPrecision(pv.getHecDouble(),x);
      }
      hd.set(x, p);
    }
    return hd;
  }
}
