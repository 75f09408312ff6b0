package hms.model.basin.hydraulics;

/**
 * The abutments beside an ogee spillway's crest; each contracts the crest's effective length by
 * its coefficient times the head.
 */
public enum AbutmentType {
    /** Rounded concrete abutments. */
    CONCRETE("Concrete", 0.1),
    /** Earth embankment abutments. */
    EARTH("Earth", 0.2);

    private final String internalName;
    private final double contraction;

    AbutmentType(String internalName, double contraction) {
        this.internalName = internalName;
        this.contraction = contraction;
    }

    @Override
    public String toString() {
        return internalName;
    }

    /**
     * @return the abutment contraction coefficient
     */
    public double getContraction() {
        return contraction;
    }

    /**
     * @param name an abutment name, case ignored
     * @return the type, or CONCRETE for an unknown name
     */
    public static AbutmentType fromName(String name) {
        for (AbutmentType type : values()) {
            if (type.internalName.equalsIgnoreCase(name)) {
                return type;
            }
        }
        return CONCRETE;
    }
}
