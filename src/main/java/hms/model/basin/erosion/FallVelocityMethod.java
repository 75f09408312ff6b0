package hms.model.basin.erosion;

/**
 * The fall velocity method of a reservoir's settling, by the name the settling model uses for it.
 * The methods themselves are the constants of {@link ComponentType}, which implements this type.
 */
public interface FallVelocityMethod {
    /** Rubey's equation, the default of a reservoir. */
    ComponentType RUBEY = ComponentType.RUBEY;
    /** No method chosen. */
    ComponentType UNSPECIFIED = ComponentType.UNSPECIFIED;

    /**
     * @param name the stored name
     * @return the method, UNSPECIFIED for an unknown name
     */
    static FallVelocityMethod fromName(String name) {
        return ComponentType.fromName(name);
    }
}
