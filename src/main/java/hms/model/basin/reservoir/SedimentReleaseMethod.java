package hms.model.basin.reservoir;

/**
 * A reservoir's sediment method as the explorer names it; the methods are the constants of
 * {@link SedimentMethodType}.
 */
public interface SedimentReleaseMethod {

    /** All sediment passes through. */
    SedimentReleaseMethod PASS_THROUGH = SedimentMethodType.PASS_THROUGH;
    /** A share of each grain class is released. */
    SedimentReleaseMethod EFFICIENCY_RELEASE = SedimentMethodType.EFFICIENCY_RELEASE;
    /** The release is given. */
    SedimentReleaseMethod SPECIFIED_RELEASE = SedimentMethodType.SPECIFIED_RELEASE;
    /** No sediment is released. */
    SedimentReleaseMethod ZERO = SedimentMethodType.ZERO;
    /** Chen's variable trap efficiency. */
    SedimentReleaseMethod CHEN_VARIABLE_TRAP = SedimentMethodType.CHEN_VARIABLE_TRAP;
    /** Brune's variable trap efficiency. */
    SedimentReleaseMethod BRUNE_VARIABLE_TRAP = SedimentMethodType.BRUNE_VARIABLE_TRAP;
}
