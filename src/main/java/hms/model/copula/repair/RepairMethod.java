package hms.model.copula.repair;

/**
 * Supported strategies for repairing invalid correlation matrices for use in copula sampling.
 */
public enum RepairMethod {
    /**
     * NONE maps to a null strategy in RepairStrategy.forMethod, not to a no-op repair.
     */
    NONE("None"),

    JITTER("Jitter"),

    NEAREST_POSITIVE_DEFINITE("Nearest Positive Definite");

	private final String displayName;

	RepairMethod(String displayName) {
		this.displayName = displayName;
	}

    @Override
    public String toString() {
		return displayName;
	}
}
