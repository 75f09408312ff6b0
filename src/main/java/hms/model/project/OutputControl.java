package hms.model.project;

/**
 * Which time series a compute writes to its results: all of them, a minimum set, or the ones
 * selected in the output controls.
 */
public enum OutputControl {
    MINIMUM("Minimum", "Minimum Output"),
    ALL("All", "All Output"),
    SELECTED("Selected", "Selected Output"),
    /** No control chosen: no series is written. */
    UNSPECIFIED("Unspecified", "Unspecified");

    private final String name;
    private final String label;

    OutputControl(String name, String label) {
        this.name = name;
        this.label = label;
    }

    /**
     * @return the short name that files store
     */
    public String getName() {
        return name;
    }

    /**
     * @return the label that choosers show
     */
    public String getLabel() {
        return label;
    }

    /**
     * Reads a stored name, ignoring case; a label is accepted too. An unknown text gives ALL.
     *
     * @param s stored text
     * @return the matching control
     */
    public static OutputControl fromString(String s) {
        for (OutputControl control : values()) {
            if (control.name.equalsIgnoreCase(s) || control.label.equalsIgnoreCase(s) || control.name().equalsIgnoreCase(s)) {
                return control;
            }
        }
        return ALL;
    }

    /**
     * Finds the control whose label a chooser shows.
     *
     * @param label shown label
     * @return the matching control, ALL when none matches
     */
    public static OutputControl fromLabel(String label) {
        return fromString(label);
    }

    @Override
    public String toString() {
        return name;
    }
}
