package hms.model.met;

/** SKELETON-MET1 */
public class MethodWrapper {
}
