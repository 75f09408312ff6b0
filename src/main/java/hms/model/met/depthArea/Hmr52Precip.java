package hms.model.met.depthArea;

/** SKELETON-MET1 */
public class Hmr52Precip extends PrecipitationMethod {
}
