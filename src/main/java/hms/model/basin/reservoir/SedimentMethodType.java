package hms.model.basin.reservoir;

/**
 * The methods by which a reservoir releases the sediment that flows into it, by the names the
 * .basin file writes.
 */
public enum SedimentMethodType implements ReservoirSedimentType, SedimentReleaseMethod {
    /** No method given. */
    UNSPECIFIED("Unspecified"),
    /** All sediment passes through. */
    PASS_THROUGH("Pass Through"),
    /** A share of each grain class is released. */
    EFFICIENCY_RELEASE("Efficiency"),
    /** The release is given. */
    SPECIFIED_RELEASE("Specified Release"),
    /** No sediment is released. */
    ZERO("Zero Release"),
    /** The trap efficiency follows the ratio of capacity to inflow, by Chen's relation. */
    CHEN_VARIABLE_TRAP("Chen Variable Trap"),
    /** The trap efficiency follows the ratio of capacity to inflow, by Brune's relation. */
    BRUNE_VARIABLE_TRAP("Brune Variable Trap");

    private final String internalName;

    SedimentMethodType(String internalName) {
        this.internalName = internalName;
    }

    @Override
    public String toString() {
        return internalName;
    }

    @Override
    public String getDisplayName() {
        return internalName;
    }
}
