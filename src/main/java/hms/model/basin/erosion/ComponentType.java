package hms.model.basin.erosion;

/**
 * The methods that give the fall velocity of a sediment grain in still, clear water. Each computes
 * from the grain diameter, the water temperature and the grain's specific gravity.
 */
public enum ComponentType implements FallVelocityMethod {
    /** Rubey's equation, for silt to gravel. */
    RUBEY("Rubey"),
    /** Van Rijn's equations, by grain size range. */
    VAN_RIJN("Van Rijn"),
    /** Stokes' law, for fine grains. */
    STOKES("Stokes"),
    /** No method chosen. */
    UNSPECIFIED("Unspecified");

    /** Acceleration of gravity, m/s². */
    private static final double GRAVITY = 9.81;

    /** The name files store and choosers show. */
    private final String name;

    /**
     * @param name the name files store and choosers show
     */
    ComponentType(String name) {
        this.name = name;
    }

    /**
     * @return the name files store and choosers show
     */
    public String getName() {
        return name;
    }

    /**
     * @return the name, which reports write
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * Reads a method from its name, ignoring case; an unknown text gives UNSPECIFIED.
     *
     * @param name the name
     * @return the method
     */
    public static ComponentType fromName(String name) {
        for (ComponentType type : values()) {
            if (type.name.equalsIgnoreCase(name)) {
                return type;
            }
        }
        return UNSPECIFIED;
    }

    /**
     * Computes the fall velocity of a grain. UNSPECIFIED gives 0.
     *
     * @param diameter the grain diameter, m
     * @param temperature the water temperature, °C
     * @param specificGravity the specific gravity of the grain
     * @return the fall velocity, m/s
     */
    public double fallVelocity(double diameter, double temperature, double specificGravity) {
        return fallVelocityIn(diameter, SedimentEquations.Hydraulics.viscosity(temperature), specificGravity);
    }

    /**
     * Computes the fall velocity of a grain in water of a given viscosity. UNSPECIFIED gives 0.
     *
     * @param diameter the grain diameter, m
     * @param nu the kinematic viscosity of the water, m²/s
     * @param specificGravity the specific gravity of the grain
     * @return the fall velocity, m/s
     */
    double fallVelocityIn(double diameter, double nu, double specificGravity) {
        double submerged = (specificGravity - 1.0) * GRAVITY;
        return switch (this) {
            case RUBEY -> {
                // F = sqrt(2/3 + 36ν²/(g'd³)) - sqrt(36ν²/(g'd³)) and w = F·sqrt(g'd).
                double ratio = 36.0 * nu * nu / (submerged * Math.pow(diameter, 3));
                yield (Math.sqrt(2.0 / 3.0 + ratio) - Math.sqrt(ratio)) * Math.sqrt(submerged * diameter);
            }
            case VAN_RIJN -> {
                if (diameter < 1.0e-4) {
                    yield submerged * diameter * diameter / (18.0 * nu);
                } else if (diameter <= 1.0e-3) {
                    double d3 = submerged * Math.pow(diameter, 3) / (nu * nu);
                    yield 10.0 * nu / diameter * (Math.sqrt(1.0 + 0.01 * d3) - 1.0);
                }
                yield 1.1 * Math.sqrt(submerged * diameter);
            }
            case STOKES -> submerged * diameter * diameter / (18.0 * nu);
            case UNSPECIFIED -> 0.0;
        };
    }
}
