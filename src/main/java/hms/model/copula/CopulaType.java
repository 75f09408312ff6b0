/*
 * Names the copula families, maps them to and from internal and localized labels, and limits which
 * ones can be used. fromInternalName and fromDisplayName scan every constant case-insensitively
 * and fall back to UNKNOWN instead of returning null. isSupported checks membership in a fixed set
 * of GAUSSIAN and STUDENTS_T. groupByType uses that check to bucket analysis variables whose
 * sampling method carries a supported copula type.
 */
package hms.model.copula;

import hms.Messages;
import hms.model.sampling.CopulaSamplingMethod;
import hms.model.sampling.AnalysisVariable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Top-level class used to identify the copula type.
 */
public enum CopulaType {
    GAUSSIAN("Gaussian", "UncertaintyParm_Copula_Gaussian"),
    STUDENTS_T("Student's T", "UncertaintyParm_Copula_StudentsT"),
    CLAYTON("CLAYTON", "UncertaintyParm_Copula_Clayton"),
    UNKNOWN("Unknown Precip", "Hypothetical_Precip_Type_Unknown");

    private final String  internalName;
	private final String  displayKey;

    CopulaType(String internalName, String displayKey) {
        this.internalName = internalName;
		this.displayKey = displayKey;
    }

    @Override
    public String toString() {
        return internalName;
    }

    /**
     * Matches against toString, so "student's t" resolves to STUDENTS_T; a null or unmatched value
     * gives UNKNOWN.
     */
    public static CopulaType fromInternalName(String value) {
        for (CopulaType type : values()) {
            if (type.toString().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return UNKNOWN;
    }

	/**
	 * @return Localized user-facing label.
	 */
	public String getDisplayName() {
		return Messages.getString(displayKey);
	}

	/**
	 * Resolves copula type from localized display name.
	 * @param value display name label
	 * @return matching copula type or UNKNOWN if not recognized
	 */
	public static CopulaType fromDisplayName(String value) {
		// Each call fetches every constant's label from Messages, so the match follows the labels
		// in force at call time; a label shared by two constants resolves to the first in
		// declaration order.
		for (CopulaType type : values()) {
			if (type.getDisplayName().equalsIgnoreCase(value)) {
				return type;
			}
		}
		return UNKNOWN;
	}

    /**
     * The set of supported copula types.
     */
    private static final Set<CopulaType> supportedTypes = Set.of(
        GAUSSIAN,
		STUDENTS_T
    );

    /**
     * @return The supported types.
     */
    public static Set<CopulaType> getSupportedTypes() {
        return supportedTypes;
    }

    /**
     * @return Whether this copula type is supported.
     */
    public boolean isSupported() {
        return supportedTypes.contains(this);
    }

    public static Map<CopulaType, List<AnalysisVariable>> groupByType(List<AnalysisVariable> params) {
        if (params == null || params.isEmpty())
            return Collections.emptyMap();

        // An EnumMap keeps keys in declaration order, so iterating the result visits GAUSSIAN
        // before STUDENTS_T.
        Map<CopulaType, List<AnalysisVariable>> result = new EnumMap<>(CopulaType.class);

        for (AnalysisVariable param : params) {
            if (param.getSamplingMethod() instanceof CopulaSamplingMethod cm) {
                CopulaType copula = cm.getCopulaType();

                // Variables with a non-copula method, a null type or an unsupported type such as
                // CLAYTON are left out; within each group the input order is kept.
                if (copula != null && copula.isSupported()) {
                    result.computeIfAbsent(copula, k -> new ArrayList<>())
                          .add(param);
                }
            }
        }
        return result;
    }
}
