package hms.model.met.depthArea;

/** SKELETON-MET1 */
public class ParametricArea extends ReductionMethod {
}
