package hms.model.data.distribution;

/**
 * The probability distributions that parameters are sampled from, each with the name that files
 * store it under.
 */
public enum DistributionType {
	UNDEFINED("Undefined"),
	CONSTANT("Constant"),
	NORMAL("Normal"),
	LOG_NORMAL("Log Normal"),
	UNIFORM("Uniform"),
	TRIANGULAR("Triangular"),
	WEIBULL("Weibull"),
	EXPONENTIAL("Exponential"),
	GAMMA("Gamma"),
	BETA("Beta"),
	KAPPA("Kappa"),
	GEV("Generalized Extreme Value"),
	GUMBEL("Gumbel"),
	INDEXED_VALUE("Indexed Value"),
	EMPIRICAL("Empirical");

	private final String label;

	DistributionType(String label) {
		this.label = label;
	}

	/**
	 * Finds a type by its stored name, ignoring case.
	 *
	 * @param text the stored name
	 * @return the type, or UNDEFINED for an unknown name
	 */
	public static DistributionType fromString(String text) {
		for (DistributionType type : values()) {
			if (type.label.equalsIgnoreCase(text == null ? "" : text.trim())) {
				return type;
			}
		}
		return UNDEFINED;
	}

	@Override
	public String toString() {
		return label;
	}
}
