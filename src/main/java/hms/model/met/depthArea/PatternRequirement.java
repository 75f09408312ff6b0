package hms.model.met.depthArea;

/** SKELETON-MET1 */
public enum PatternRequirement {
}
