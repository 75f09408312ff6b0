package hms.model.met.depthArea;

/** SKELETON-MET1 */
public class WeightedGagesSubbasinData extends PrecipComputation {
}
