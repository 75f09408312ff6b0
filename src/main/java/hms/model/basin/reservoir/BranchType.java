package hms.model.basin.reservoir;

/**
 * The outlet a reservoir's structure releases to.
 */
public enum BranchType {
    /** The main outlet, to the element downstream. */
    MAIN(0),
    /** The auxiliary outlet, to the element the reservoir diverts to. */
    AUXILIARY(1);

    private final int code;

    BranchType(int code) {
        this.code = code;
    }

    /**
     * @return the outlet's code, as the direction selector lists the outlets
     */
    public int code() {
        return code;
    }
}
