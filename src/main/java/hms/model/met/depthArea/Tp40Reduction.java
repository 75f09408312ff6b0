package hms.model.met.depthArea;

/** SKELETON-MET1 */
public class Tp40Reduction extends ReductionMethod {
}
