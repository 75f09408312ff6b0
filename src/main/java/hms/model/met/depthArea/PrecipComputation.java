package hms.model.met.depthArea;

/** SKELETON-MET1 */
public abstract class PrecipComputation extends hms.model.met.MetComponent {
}
