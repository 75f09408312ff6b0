package app.model.basin.loss;

public enum PondingState {
    /** Precipitation has not yet resulted in ponding. */
    PRE_POND(0),

    /** Ponding starts within the current interval. */
    START_PONDING(1),

    /** The soil is saturated and surface pond has occurred. */
    PONDED(2);

    /**
     * fromValue looks constants up by this code, so codes must stay unique. Codes outside 0 to 2
     * throw IllegalArgumentException.
     */
    private final int value;

    PondingState(final int value) {
        this.value = value;
    }

    int getValue() {
        return value;
    }

    static PondingState fromValue(int intValue) {
        for (var pondState: values()) {
            if (pondState.getValue() == intValue) return pondState;
        }

        throw new IllegalArgumentException("Unknown GreenAmptPondState for intValue: " + intValue);
    }

}
