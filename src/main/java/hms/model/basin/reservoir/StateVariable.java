package hms.model.basin.reservoir;

/**
 * The quantity that sets a reservoir's state at the start of a compute.
 */
public enum StateVariable {
    /** The initial storage, in thousands of cubic meters. */
    STORAGE("Storage"),
    /** The initial pool elevation. */
    ELEVATION("Elevation"),
    /** The initial outflow, read through the storage-outflow curve. */
    OUTFLOW("Outflow"),
    /** The initial outflow equals the first inflow. */
    INFLOW("Inflow");

    private final String internalName;

    StateVariable(String internalName) {
        this.internalName = internalName;
    }

    @Override
    public String toString() {
        return internalName;
    }
}
