package hms.model.optimization;

/**
 * How far the results of a search are: none yet, written during the search, or final. The label
 * is what the results file stores.
 */
public enum ResultStage {
    UNKNOWN("Unknown"),
    INTERMEDIATE("Intermediate"),
    FINAL("Final");

    private final String label;

    ResultStage(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }

    /**
     * @param label a label as {@link #toString()} writes it, in any case
     * @return the stage, or UNKNOWN for a null or unknown label
     */
    public static ResultStage fromLabel(String label) {
        for (ResultStage stage : values()) {
            if (stage.label.equalsIgnoreCase(label)) {
                return stage;
            }
        }
        return UNKNOWN;
    }
}
