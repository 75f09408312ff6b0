package hms.model.met.depthArea;

/** SKELETON-MET1 */
public class WeightedGagesPrecip extends PrecipitationMethod {
}
