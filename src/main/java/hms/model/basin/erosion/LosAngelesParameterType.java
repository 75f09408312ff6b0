/*
 * Names each input of the Los Angeles debris method with its display key, category and sort index,
 * and lets parameter file keys be matched to a type. It converts relief ratio values between unit
 * systems, and every other type is returned unchanged as a new HecDouble.
 */
package hms.model.basin.erosion;

import hec.heclib.util.HecDouble;

import hms.Displayable;
import hms.Messages;
import hms.ParameterValue;
import hms.model.CategoryType;
import hms.model.ModelOption;
import hms.util.NumberUtils;
import hms.util.StringUtil;

public enum LosAngelesParameterType implements ModelOption, Displayable {
	CONCENTRATION_EXPONENT("Sediment Concentration Exponent", "ELA2T5_ConcentrationExponent_DK", 6),
	FIRE_FACTOR("Fire Factor", "ELA2T5_FireFactor_DK", 3),
	FLOW_RATE_THRESHOLD("Erosion Flow Rate Threshold", "ELA2T5_FlowThreshold_DK", 5),
	PERCENT_BURN("Percent Burn", "ELA2T5_PercentBurn_DK", 4),
	RELIEF_RATIO("Relief Ratio", "ELA2T5_ReliefRatio_DK", 2),
	TRANSPOSITION_FACTOR("Transposition Factor", "ELA2T5_TranspositionFactor_DK", 1),
	GRADATION_CURVE("Gradation Curve Name", "ELA2TF_GradationCurve_DK", 7),
	UNDEFINED("Undefined", "ELA2T5_Undefined", -1);
	
	private final int _orderIndex;
	private final String _internalName;
	private final String _noBlanksName;
	private final String _displayStringKey;
	
	private LosAngelesParameterType(final String internalName, final String displayStringKey, int orderIndex) {
		_internalName = internalName;
		_displayStringKey = displayStringKey;
		_orderIndex = orderIndex;
		// Computed once from the internal name, and used by fromNoBlanksName for key matching.
		_noBlanksName = StringUtil.removeBlanks(_internalName);
	}
	
	@Override
	public String getInternalName() {
		return _internalName;
	}
	
	public String getNoBlanksName() {
		return _noBlanksName;
	}
	
	@Override
	public int getIndex() {
		return _orderIndex;
	}
	
	@Override
	public String getDisplayName(final boolean addCategory) {
		return (addCategory ? getCategory().getLabel() + " - " : "").concat(Messages.getString(_displayStringKey));
	}
	
	@Override
	public CategoryType getCategory() {
		return ErosionMethod.LA_DEBRIS_FLOW_2T5;
	}
	
	/**
	 * Returns the first type whose name without blanks matches, ignoring case. A null or unmatched
	 * name gives UNDEFINED.
	 */
	public static LosAngelesParameterType fromNoBlanksName(String noBlanksName) {
		for (final LosAngelesParameterType type : LosAngelesParameterType.values()) {
			if (type.getNoBlanksName().equalsIgnoreCase(noBlanksName)) {
				return type;
			}
		}
		return UNDEFINED;
	}
	
	@Override
	public HecDouble convertToEnglish(final ParameterValue parameterValue) {
		final HecDouble hecDouble = new HecDouble(parameterValue.getHecDouble());
		// Only relief ratio in unit system 2, which the code treats as meters per kilometer, is
		// converted. Unit system 1 is already feet per mile.
		if ((parameterValue.getUnitSystem() != 1) && (parameterValue.getParameterType().equals(RELIEF_RATIO))) {
			final double reliefRatioValue = parameterValue.getHecDouble().value();
			parameterValue.getHecDouble().precision();
			
			if (parameterValue.getUnitSystem() == 2) {
				// meters per kilometer to feet per mile
				double reliefRatioValueEnglish = reliefRatioValue * 3.280839895013123D
						/ 0.621371192237334D;
				hecDouble.set(reliefRatioValueEnglish,
						NumberUtils.adjustPrecision(parameterValue.getHecDouble(), reliefRatioValueEnglish));
			}
		}
		return hecDouble;
	}
	
	@Override
	public HecDouble convertToMetric(final ParameterValue parameterValue) {
		final HecDouble hecDouble = new HecDouble(parameterValue.getHecDouble());
		if ((parameterValue.getUnitSystem() != 2) && (parameterValue.getParameterType().equals(RELIEF_RATIO))) {
			final double reliefRatioValue = parameterValue.getHecDouble().value();
			parameterValue.getHecDouble().precision();
			
			if (parameterValue.getUnitSystem() == 1) {
				// feet per mile to meters per kilometer
				final double reliefRatioValueMetric = reliefRatioValue * 0.3048D
						/ 1.609344D;
				hecDouble.set(reliefRatioValueMetric,
						NumberUtils.adjustPrecision(parameterValue.getHecDouble(), reliefRatioValueMetric));
			}
		}
		return hecDouble;
	}
}
