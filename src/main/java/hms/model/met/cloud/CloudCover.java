package hms.model.met.cloud;

/** SKELETON-MET1 */
public class CloudCover {
}
