package hms.model.basin.snow;

/**
 * How an initial state of the gridded temperature index snow is given: one value for every cell, or a grid.
 */
public enum InitialStateType {
    NONE("None"),
    CONSTANT_VALUE("Constant Value"),
    INITIAL_GRID("Initial Grid");

    private final String label;

    InitialStateType(String label) {
        this.label = label;
    }

    /**
     * @return the name shown for the choice
     */
    public String getLabel() {
        return label;
    }

    /**
     * @return the name shown for the choice, as {@link #getLabel()}
     */
    public String getDisplayName() {
        return label;
    }

    /**
     * @return the name shown for the choice, as {@link #getLabel()}
     */
    public String displayName() {
        return label;
    }

    /**
     * Finds a choice by its shown name, ignoring case.
     *
     * @param label the shown name
     * @return the choice, or the first choice for an unknown name
     */
    public static InitialStateType fromLabel(String label) {
        for (InitialStateType value : values()) {
            if (value.label.equalsIgnoreCase(label)) {
                return value;
            }
        }
        return values()[0];
    }
}
