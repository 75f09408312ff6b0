package hms.model.sampling;

import hms.Messages;

/**
 * An enum to enumerate types of sampling methods.
 * 
 * <ul>
 * <li>Specified Sequence Sampling - samples from a parameter table sequentially.
 *  For example, the input sample sequence is 1 2 3 4 5 6 7 8 9 10 and the 
 *  parameter table sequence is A B C. The resulting sampled parameter sequence
 *  is A B C A B C A B C A.</li>
 * <li>Specified Random Same Index Sampling - samples from a parameter table
 * at random, associating each input sample with the same table value.</li>
 * <li>Specified Random Independent Index Sampling - samples from a parameter 
 * table using the input random values independently.</li>
 * </ul>
 */
public enum SamplingMethodType {

	/**
	 * The first string is what write() saves and fromLabel() reads back, so renaming it stops
	 * existing files from loading. The second string is a message bundle key.
	 */
	COMBINATION("Combination", "SamplingMethod_Combination"), //$NON-NLS-1$ //$NON-NLS-2$
	COPULA("Copula", "SamplingMethod_Copula"), //$NON-NLS-1$ //$NON-NLS-2$
	EPSILON("Epsilon", "SamplingMethod_Epsilon"), //$NON-NLS-1$ //$NON-NLS-2$
	MONTHLY_PDF("Monthly PDF", "SamplingMethod_MonthlyPDF"), //$NON-NLS-1$ //$NON-NLS-2$
	PDF("PDF", "SamplingMethod_PDF"), //$NON-NLS-1$ //$NON-NLS-2$
	SPECIFIED_SEQUENCE("Specified Sequence", "SamplingMethod_SpecifiedSequence"), //$NON-NLS-1$ //$NON-NLS-2$
	SPECIFIED_RANDOM_INDEPENDENT_INDEX("Specified Random Independent Index", "SamplingMethod_SpecifiedRandomIndependentIndex"), //$NON-NLS-1$ //$NON-NLS-2$
	SPECIFIED_RANDOM_SAME_INDEX("Specified Random Same Index", "SamplingMethod_SpecifiedRandomSameIndex"), //$NON-NLS-1$ //$NON-NLS-2$
	TIME_SERIES("Time-Series", "SamplingMethod_TimeSeries"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Returned by fromLabel() for unknown labels. SamplingMethod.create() rejects it with
	 * IllegalArgumentException.
	 */
	UNDEFINED("Undefined", ""); //$NON-NLS-1$ //$NON-NLS-2$

	/** Internal consistent name for this sampling method type. */
	private final String _internalName;
	
	/** A key into the message bundle for string translation. */
	private final String _displayStringKey;

	/**
	 * Construct a new sampling method type with the given name and key.
	 * 
	 * @param internalName Internal consistent name of the sampling method.
	 * @param displayStringKey Key to retrieve user-facing string.
	 */
	private SamplingMethodType(final String internalName, 
			final String displayStringKey) {
		_internalName = internalName;
		_displayStringKey = displayStringKey;
	}

	/**
	 * Returns the consistent internal name for this sampling method type.
	 * 
	 * @return The known name for serialization and otherwise internally.
	 */
	@Override
	public String toString() {		
		return _internalName;
	}
	
	/**
	 * Returns the display name of this sampling method type to a 
	 * locale-acceptable string.
	 * 
	 * @return The sampling method, adapted to the locale.
	 */
	public String getDisplayName() {
		return Messages.get(_displayStringKey);
	}

	/**
	 * Returns the sampling method type for a given name, taken from the 
	 * output of the toString() method.
	 * 
	 * @param label The label to compare to known sampling methods.
	 * 
	 * @return The identified sampling method or else undefined.
	 */
	public static SamplingMethodType fromLabel(String label) {
		// Matching ignores case, so "pdf" and "PDF" both give PDF. label must be non-null: the
		// loop tolerates null, but the fallback check below dereferences it.
		for (SamplingMethodType type : SamplingMethodType.values()) {
			if (type.toString().equalsIgnoreCase(label)) {
				return type;
			}
		}

		// Map the non-specific "Specified" label to the sequence method.
		if (label.equalsIgnoreCase("Specified")) //$NON-NLS-1$
			return SPECIFIED_SEQUENCE;

		// Nothing maps => undefined
		return SamplingMethodType.UNDEFINED;
	}
}
