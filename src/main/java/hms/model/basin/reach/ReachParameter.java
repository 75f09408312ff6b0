package hms.model.basin.reach;

/**
 * The parameters of a reach.
 */
public enum ReachParameter {
    ;
}
