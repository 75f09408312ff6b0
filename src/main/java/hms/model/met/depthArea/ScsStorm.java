package hms.model.met.depthArea;

/** SKELETON-MET1 */
public class ScsStorm extends PrecipitationMethod {
}
