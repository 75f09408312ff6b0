package hms.model.basin.reservoir;

/**
 * The tables that describe a reservoir's pool: which of elevation, storage, area and outflow are
 * given and which are derived.
 */
public enum RoutingCurveType {
    /** Storage and outflow. */
    STORAGE_OUTFLOW("Storage-Outflow"),
    /** Elevation and storage. */
    ELEVATION_STORAGE("Elevation-Storage"),
    /** Elevation and area; storage follows from the area. */
    ELEVATION_AREA("Elevation-Area"),
    /** Elevation, storage and area. */
    ELEVATION_STORAGE_AREA("Elevation-Storage-Area"),
    /** Elevation, storage and outflow. */
    ELEVATION_STORAGE_OUTFLOW("Elevation-Storage-Outflow"),
    /** Elevation, area and outflow; storage follows from the area. */
    ELEVATION_AREA_OUTFLOW("Elevation-Area-Outflow"),
    /** Elevation, storage, area and outflow. */
    ELEVATION_STORAGE_AREA_OUTFLOW("Elevation-Storage-Area-Outflow"),
    /** No table given. */
    UNSPECIFIED_TABLE("Unspecified");

    private final String internalName;

    RoutingCurveType(String internalName) {
        this.internalName = internalName;
    }

    @Override
    public String toString() {
        return internalName;
    }

    /**
     * @param name a curve name as the file writes it, case and blanks ignored
     * @return the curve type, or UNSPECIFIED_TABLE for an unknown name
     */
    public static RoutingCurveType fromName(String name) {
        if (name != null) {
            String key = name.replace(" ", "");
            for (RoutingCurveType type : values()) {
                if (type.internalName.equalsIgnoreCase(key)) {
                    return type;
                }
            }
        }
        return UNSPECIFIED_TABLE;
    }
}
