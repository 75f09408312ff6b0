package hms.model.basin.hydraulics;

/**
 * The top of a dam, as the basin report reads it; {@link DamTopElement} is the structure.
 */
public interface DamTop {

    /** @return true when the flow over the top goes to the auxiliary outlet */
    boolean isAuxiliaryOutlet();

    /** @return the dam top's method */
    DamTopType getType();
}
