package hms.model.met;

/** SKELETON-MET1 */
public abstract class MetRecord {
}
