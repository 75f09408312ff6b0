package hms.model;

/**
 * The kinds of model components whose computation methods and parameters a project stores: the
 * processes of the basin elements (loss rate, transform, baseflow, routing and the rest) and of the
 * meteorologic model (precipitation, temperature, evapotranspiration, radiation, wind). The label
 * is the text that files store on "Method Category" lines.
 */
public enum ElementType {
    UNDEFINED("Undefined"),
    SUBBASIN("Subbasin"),
    CANOPY("Canopy"),
    SURFACE("Surface"),
    LOSS_RATE("Loss Rate"),
    TRANSFORM("Transform"),
    BASEFLOW("Baseflow"),
    SNOW("Snow"),
    EROSION("Erosion"),
    BLENDING("Blending"),
    CHANNEL_ROUTE("Channel Route"),
    CHANNEL_LOSS_GAIN("Channel Loss Gain"),
    RESERVOIR("Reservoir"),
    CONTROL_STRUCTURE("Control Structure"),
    DIVERSION("Diversion"),
    PRECIP("Precipitation"),
    AIR_TEMPERATURE("Air Temperature"),
    EVAPOTRANSPIRATION("Evapotranspiration"),
    SHORTWAVE_RADIATION("Shortwave Radiation"),
    LONGWAVE_RADIATION("Longwave Radiation"),
    WIND_SPEED("Wind Speed"),
    COMPUTE_SPEC("Compute Specification"),
    INFLOW("Inflow");

    private final String label;

    ElementType(String label) {
        this.label = label;
    }

    /**
     * @return the label that files store and choosers show
     */
    public String getLabel() {
        return label;
    }

    /**
     * @return the place of this kind when components are listed, following the declaration order
     */
    public int getOrder() {
        return ordinal();
    }

    /**
     * Reads a stored category. Labels and constant names are both accepted, ignoring case, blanks
     * and underscores; an unknown text gives UNDEFINED.
     *
     * @param s stored text
     * @return the matching kind
     */
    public static ElementType fromString(String s) {
        if (s == null) {
            return UNDEFINED;
        }
        String key = s.replaceAll("[\\s_]", "");
        for (ElementType type : values()) {
            if (type.label.replaceAll("\\s", "").equalsIgnoreCase(key) || type.name().replace("_", "").equalsIgnoreCase(key)) {
                return type;
            }
        }
        return UNDEFINED;
    }

    /**
     * Reads a stored category by name; see fromString.
     *
     * @param name stored name
     * @return the matching kind
     */
    public static ElementType fromName(String name) {
        return fromString(name);
    }

    /**
     * Reads a category by its label; see fromString.
     *
     * @param label shown label
     * @return the matching kind
     */
    public static ElementType fromLabel(String label) {
        return fromString(label);
    }

    @Override
    public String toString() {
        return label;
    }
}
