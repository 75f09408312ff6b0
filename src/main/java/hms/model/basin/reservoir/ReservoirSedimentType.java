package hms.model.basin.reservoir;

/**
 * A reservoir's sediment method as the element editor names it; the methods are the constants of
 * {@link SedimentMethodType}.
 */
public interface ReservoirSedimentType {

    /** No method given. */
    ReservoirSedimentType UNSPECIFIED = SedimentMethodType.UNSPECIFIED;

    /**
     * @return the method's name as shown
     */
    String getDisplayName();
}
