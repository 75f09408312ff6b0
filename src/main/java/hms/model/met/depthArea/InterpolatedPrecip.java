package hms.model.met.depthArea;

/** SKELETON-MET1 */
public class InterpolatedPrecip extends PrecipitationMethod {
}
