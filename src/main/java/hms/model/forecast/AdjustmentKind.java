package hms.model.forecast;

/**
 * The ten kinds of parameter adjustment a forecast alternative keeps: one zone and one element
 * kind for each of the five adjustable method categories. The text of a kind, followed by
 * "Adjustment", opens its block in the forecast file.
 */
enum AdjustmentKind {
    LOSS_RATE_ZONE("Loss Rate Zone", true),
    TRANSFORM_ZONE("Transform Zone", true),
    BASEFLOW_ZONE("Baseflow Zone", true),
    REACH_ROUTING_ZONE("Routing Zone", true),
    SNOW_ZONE("Snow Zone", true),
    LOSS_RATE_ELEMENT("Loss Rate Element", false),
    TRANSFORM_ELEMENT("Transform Element", false),
    BASEFLOW_ELEMENT("Baseflow Element", false),
    REACH_ROUTING_ELEMENT("Routing Element", false),
    SNOW_ELEMENT("Snow Element", false);

    private final String text;
    private final boolean zone;

    AdjustmentKind(String text, boolean zone) {
        this.text = text;
        this.zone = zone;
    }

    /**
     * @return true for an adjustment of a whole zone, false for one of a single element
     */
    boolean isZone() {
        return zone;
    }

    /**
     * @return the name written before "Adjustment" in the forecast file
     */
    @Override
    public String toString() {
        return text;
    }
}
