package hms.model.met.interp;

/** SKELETON-MET1 */
public interface InterpolationTarget {
}
